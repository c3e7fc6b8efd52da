package com.alvevel.smith.engine.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alvevel.smith.TestServer;
import com.alvevel.smith.engine.ServletFakes;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.tagimpl.TryCatchTagImpl;
import com.alvevel.smith.engine.util.PageRuntimeInfo;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ExceptionsTest {

    /**
     * The web app (same class loader) sets up SmithResources, which ErrMsg reads the messages from.
     */
    @Test
    public void messageFromTheMessageFileWithItsArguments() {
        TestServer.webRoot();
        try {
            SmithList.ListGetAt("a,b,c", 5, ",");
            fail();
        } catch (ExpressionException e) {
            assertEquals("The list index 5 is out of the range 1 to 3.", e.getMessage());
        }
        assertEquals("no.such.key", new ErrMsg("no.such.key", "x").toString());
    }

    /**
     * cfcatch of a foreign exception: type "custom", and the page's caught exceptions get it
     * wrapped, located at the page's last position.
     */
    @Test
    public void caughtExceptionIsWrappedWithThePageLocation() {
        SmithContext ctx = pageContext();
        PageRuntimeInfo page = RequestRuntimeInfo.getInstance(ctx.getRequest()).addPage("/tmp/p.cfm", ctx, true);
        page.setPosition(12, 5);
        IllegalStateException cause = new IllegalStateException("boom");
        TryCatchTagImpl.defineCatchStructure(ctx, cause, null);
        assertEquals("custom", ((Map) ctx.get("cfcatch")).get("type"));
        BaseException wrapped = (BaseException) page.getCaughtExceptions().get(0);
        assertSame(cause, wrapped.getCause());
        assertEquals("any", wrapped.getExceptionType());
        assertEquals(new File("/tmp/p.cfm"), wrapped.getErrorLocation().getFile());
        assertEquals(12, wrapped.getErrorLocation().getRow());
        assertEquals(5, wrapped.getErrorLocation().getColumn());
    }

    @Test
    public void engineExceptionKeepsItsTypeAndFirstLocation() {
        SmithContext ctx = pageContext();
        DatabaseException e = new DatabaseException(new ErrMsg("error.db.getdbrowsize"), null);
        e.setErrorLocation(new ErrorLocation(null, 1, 2));
        RequestRuntimeInfo.getInstance(ctx.getRequest()).addPage("/tmp/q.cfm", ctx, true).setPosition(9, 9);
        TryCatchTagImpl.defineCatchStructure(ctx, e, "err");
        assertEquals("database", ((Map) ctx.get("err")).get("type"));
        assertSame(e, BaseException.getWrappedException(e, ctx));
        assertNull(e.getErrorLocation().getFile());
        assertEquals(1, e.getErrorLocation().getRow());
    }

    private static SmithContext pageContext() {
        HttpServletRequest request = ServletFakes.request(new HashMap());
        new RequestRuntimeInfo("/tmp/", request);
        SmithContext ctx = new SmithContext();
        ctx.setDefaults(request, ServletFakes.response(null, new java.io.StringWriter()));
        return ctx;
    }
}
