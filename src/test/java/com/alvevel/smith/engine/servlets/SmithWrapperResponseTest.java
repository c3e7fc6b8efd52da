package com.alvevel.smith.engine.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.engine.ServletFakes;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;

public class SmithWrapperResponseTest {

    @Test
    public void pageIsBufferedUntilFlushData() throws IOException {
        StringWriter client = new StringWriter();
        SmithWrapperResponse wrapper = new SmithWrapperResponse(ServletFakes.response(null, client));
        wrapper.getWriter().write("<p>hi</p>");
        assertEquals("", client.toString());
        assertEquals("<p>hi</p>", wrapper.toString());
        wrapper.flushData("<html><p>hi</p></html>");
        assertEquals("<html><p>hi</p></html>", client.toString());
    }

    @Test
    public void bufferSizeFlushesEarly() throws IOException {
        StringWriter client = new StringWriter();
        SmithWrapperResponse wrapper = new SmithWrapperResponse(ServletFakes.response(null, client));
        wrapper.setBufferSize(4);
        wrapper.getWriter().write("ab");
        assertFalse(wrapper.isContentFlushed());
        wrapper.getWriter().write("cd");
        assertTrue(wrapper.isContentFlushed());
        wrapper.getWriter().write("e");
        wrapper.flushData(null);
        assertEquals("abcde", client.toString());
    }

    @Test
    public void writerWithoutWrapperWrites() {
        StringWriter out = new StringWriter();
        new WrapperResponseWriter(out).write("ab");
        assertEquals("ab", out.toString());
    }
}
