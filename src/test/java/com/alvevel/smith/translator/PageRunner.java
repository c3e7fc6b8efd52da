/*
 * Runs CFML text in this JVM. source translates the text to Java under a fresh class name; run
 * compiles and defines that class, creates it as a PageUtil.Page, runs it against a SmithContext
 * and returns everything written. The constructor builds the request, session, application and
 * response objects as dynamic proxies that keep attributes in maps and link request to session to
 * application. The response writer feeds the out buffer, and output accumulates there across runs
 * of one instance.
 */
package com.alvevel.smith.translator;

import com.alvevel.smith.cfission.ParseException;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.pages.PageUtil;
import com.alvevel.smith.engine.servlets.SmithServlet;
import com.alvevel.smith.engine.util.BaseTagStack;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;
import com.alvevel.smith.engine.util.SmOp;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Translates, compiles and runs CFML text against a SmithContext on stand-in servlet objects. */
class PageRunner {
	/**
	 * A static counter that gives every translated page a distinct class name (TestPage1,
	 * TestPage2 and so on) so defined classes never clash.
	 */
	private static int count;
	final StringWriter out = new StringWriter();
	final SmithContext ctx;

	PageRunner() {
		// Request attributes start with empty url and form structs and a BaseTagStack stored under
		// SmithServlet's parameter name.
		final Map attrs = new HashMap(), sessionAttrs = new HashMap(), appAttrs = new HashMap();
		attrs.put("url", new SmithStruct());
		attrs.put("form", new SmithStruct());
		attrs.put(SmithServlet.BASE_TAG_REQUEST_PARAM_NAME, new BaseTagStack());
		final ServletContext app = (ServletContext) proxy(ServletContext.class, appAttrs, null);
		final HttpSession session = (HttpSession) proxy(HttpSession.class, sessionAttrs, app);
		HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, attrs, session);
		// The response proxy has no attribute map; its getWriter returns a PrintWriter over out.
		HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class, null, new PrintWriter(out));
		ctx = new SmithContext(request, response);
		// Registers the page as /test.cfm for this request before any page code runs.
		new RequestRuntimeInfo("/", request).addPage("/test.cfm", ctx, true);
	}

	private static Object proxy(Class type, final Map attrs, final Object other) {
		return Proxy.newProxyInstance(PageRunner.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			// Only attribute calls and the three linking getters are answered; every other method
			// returns false if it returns boolean, and null otherwise.
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.equals("getAttribute"))
					return attrs.get(a[0]);
				if (n.equals("setAttribute"))
					return a[1] == null ? attrs.remove(a[0]) : attrs.put(a[0], a[1]);
				if (n.equals("removeAttribute"))
					return attrs.remove(a[0]);
				if (n.equals("getSession") || n.equals("getServletContext") || n.equals("getWriter"))
					return other;
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	static String source(String cfml) throws ParseException {
		return PageTranslator.translatePage(new StringReader(cfml), "TestPage" + (++count));
	}

	/** Runs the page and returns its output. */
	String run(String cfml) throws Throwable {
		String source = source(cfml);
		// Cuts the class name from the generated source between the first "class " and "
		// implements".
		String name = source.substring(source.indexOf("class ") + 6, source.indexOf(" implements"));
		PageUtil.Page page = (PageUtil.Page) PageUtil.define(name, PageUtil.compile(name, source, null)).newInstance();
		// A SmOp.Break that escapes the page is swallowed, so output written before it is still
		// returned.
		try {
			page.run(ctx);
		} catch (SmOp.Break b) {
		}
		return out.toString();
	}
}
