/*
 * Builds HttpServletRequest and HttpServletResponse objects from java.lang.reflect.Proxy. Each
 * call is answered by a lambda that switches only on the method name, so all overloads of a name
 * share one answer.
 */
package com.alvevel.smith.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet objects for unit tests. A request keeps its attributes; "params" (name -> String[])
 * answers getParameterNames/getParameterValues; any other method answers the value mapped to its
 * name (null if none).
 */
public class ServletFakes {

    public static HttpServletRequest request(final Map answers) {
        // Attributes are kept per request object, so getAttribute returns what setAttribute stored
        // on the same proxy.
        final Map attributes = new HashMap();
        return (HttpServletRequest) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
            String name = method.getName();
            // Looked up on every call, so changes made to answers after the request is created are
            // seen.
            Map params = answers.containsKey("params") ? (Map) answers.get("params") : new HashMap();
            if (name.equals("setAttribute")) {
                return attributes.put(args[0], args[1]);
            } else if (name.equals("getAttribute")) {
                return attributes.get(args[0]);
            } else if (name.equals("getParameterNames")) {
                return Collections.enumeration(params.keySet());
            } else if (name.equals("getParameterValues")) {
                return params.get(args[0]);
            }
            // Methods that return primitives need an answer in the map, because a null return for
            // them makes the proxy call throw.
            return answers.get(name);
        });
    }

    /**
     * A response that collects added cookies and writes to out.
     */
    public static HttpServletResponse response(final List<Cookie> cookies, final StringWriter out) {
        // The same writer is returned by every getWriter call.
        final PrintWriter writer = new PrintWriter(out);
        return (HttpServletResponse) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(),
                new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("addCookie")) {
                cookies.add((Cookie) args[0]);
            } else if (name.equals("getWriter")) {
                return writer;
            }
            // addCookie and every other method return null.
            return null;
        });
    }
}
