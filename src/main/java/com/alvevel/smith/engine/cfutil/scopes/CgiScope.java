/*
 * Builds a struct of CGI-style variables from an HTTP request and stores it as the request
 * attribute "cgi". The constructor parses the full request URL for port, host and path, then
 * copies request fields and headers, each passed through SmCast._nvl. If the URL cannot be parsed
 * the struct stays empty.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.util.SmCast;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class CgiScope extends AbstractScope {
    static final long serialVersionUID = 1820595892423693104L;
    public final static String NAME = "cgi";

    private CgiScope(HttpServletRequest req) {
        URL url = null;

        try {
            url = new URL(req.getRequestURL().toString());
        } catch (MalformedURLException ex) {
            // leave the scope empty if the request URL can't be parsed
            return;
        }

        put("server_port", "80");
        int portInt = url.getPort();
        if (portInt != -1)
            put("server_port", String.valueOf(portInt));

        put("context_path", SmCast._nvl(req.getContextPath()));
        put("http_host", SmCast._nvl(url.getHost()));
        put("path", SmCast._nvl(url.getPath()));
        put("remote_addr", SmCast._nvl(req.getRemoteAddr()));
        put("http_user_agent", SmCast._nvl(req.getHeader("User-Agent")));
        put("http_referer", SmCast._nvl(req.getHeader("Referer")));
        put("server_name", SmCast._nvl(req.getServerName()));
        put("server_protocol", SmCast._nvl(req.getProtocol()));
        put("request_method", SmCast._nvl(req.getMethod()));
        put("path_info", SmCast._nvl(req.getPathInfo()));
        // Calling getSession() creates a session when the request has none.
        put("path_translated", SmCast._nvl(req.getSession().getServletContext().getRealPath(req.getServletPath())));

        String script_name = (String) SmCast._nvl(req.getServletPath());

        if (script_name.startsWith("//")) // collapse a leading double slash: //bob --> /bob
            script_name = script_name.substring(1);
        put("script_name", script_name);

        put("query_string", SmCast._nvl(req.getQueryString()));
        put("remote_host", SmCast._nvl(req.getRemoteHost()));
        put("auth_type", SmCast._nvl(req.getAuthType()));
        put("remote_user", SmCast._nvl(req.getRemoteUser()));
        put("content_type", SmCast._nvl(req.getContentType()));
        // getContentLength returns -1 when the length is unknown, so the value is then the string
        // "-1".
        put("content_length", SmCast._nvl(String.valueOf(req.getContentLength())));
        put("http_accept", SmCast._nvl(req.getHeader("Accept")));
    }

    public static final void create(HttpServletRequest req) {
        CgiScope cgiScope = new CgiScope(req);
        req.setAttribute(CgiScope.NAME, cgiScope);
    }
}
