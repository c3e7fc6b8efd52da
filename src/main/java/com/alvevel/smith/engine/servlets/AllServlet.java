/*
 * Serves requests that need no page execution. After the free-memory check it takes the path from
 * an include or from the request. A path with '&' but no '?' is repaired and forwarded again. The
 * root path is redirected to index.cfm when that file exists, and any path containing .cfm is cut
 * after the extension and forwarded. Paths with a parent segment get 404. Any other path is read
 * as a file from the application root and returned with Last-Modified and a content type.
 * Exceptions are shown on the engine's internal error page.
 */
package com.alvevel.smith.engine.servlets;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.util.HttpUtil;
import com.alvevel.smith.engine.util.MemoryResourcesUtil;
import com.alvevel.smith.engine.util.MimeTypeResolver;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jodd.io.FileUtil;
import jodd.servlet.DispatcherUtil;

public class AllServlet extends HttpServlet {
    static final long serialVersionUID = -6671203688025994524L;

    public AllServlet() {
    }

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A forward (e.g. to a static out-of-memory page) was checked already; checking again would loop.
        String outOfMemoryUrl = request.getAttribute("javax.servlet.forward.request_uri") == null ? MemoryResourcesUtil.checkFreeMemory() : null;
        if( outOfMemoryUrl != null) {
            DispatcherUtil.forward(request, response,outOfMemoryUrl);
            return;
        }
        // When this servlet is reached through an include, this attribute holds the included path.
        // Otherwise the request's own action path is used.
        String actionPath = (String)request.getAttribute("javax.servlet.include.request_uri");
        if( SmithDecision.isEmpty(actionPath)){
            actionPath = HttpUtil.getActionPath(request);
        }
        // Only the first '&' is replaced, so "/p.cfm&a=1&b=2" becomes "/p.cfm?a=1&b=2" and is
        // forwarded again as a query string.
        int ampIndex = actionPath.indexOf('&');
        if( ampIndex >= 0) {
            actionPath = new StringBuffer().append(actionPath.substring(0,ampIndex)).append("?").
                    append(actionPath.substring(ampIndex+1)).toString();
            DispatcherUtil.forward(request, response,actionPath);
            return;
        }
        if( "/".equals(actionPath)) {
            // The root value is joined to "index.cfm" with no separator added. When that file is
            // missing, "/" falls through to the checks below.
            String indexFile = new StringBuffer().append(ApplicationServices.getRoot()).append("index.cfm").toString();
            File f = new File(indexFile);
            if( f.exists() ) {
                DispatcherUtil.redirect(request, response,"/index.cfm");
                return;
            }
        }
        // cut anything following the ".cfm" extension
        int cfmIndex = actionPath.toLowerCase().indexOf(".cfm");
        // The index comes from the lowercased path but the cut is on the original. For example,
        // "/a/B.CFM/x" becomes "/a/B.CFM", keeping its case.
        if( cfmIndex >=0 ) {
            actionPath = actionPath.substring(0,cfmIndex+4);
            DispatcherUtil.forward(request, response,actionPath);
            return;
        }
        if( containsParentSegment(actionPath) ) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND,"Required resource not found!");
            return;
        }
        try {
            String realPath=ApplicationServices.getRealPath(actionPath);
            File actionFile = new File(realPath);
            if( !actionFile.exists() || actionFile.isDirectory() ){
                response.sendError(HttpServletResponse.SC_NOT_FOUND,"Required resource not found!");
            } else {
                // The whole file is read into memory before anything is written, so a read failure
                // still reaches the error page.
                byte[] fileContent= FileUtil.readBytes(actionFile);
                response.setDateHeader("Last-Modified", actionFile.lastModified());
                String contentType = null;
                // The extension is the text after the last dot of the real path, so
                // "/img/logo.png" gives "png".
                int extIndex = realPath.lastIndexOf('.');
                if( extIndex >=0 ) {
                    String extension = realPath.substring(extIndex+1);
                    contentType = MimeTypeResolver.getMimeTypeForExtension(extension);
                }
                // If neither the extension nor the content gives a type, no Content-Type is set.
                if(contentType == null) {
                    contentType = MimeTypeResolver.getMimeTypeForContent(fileContent);
                }
                if(contentType != null) {
                    response.setContentType(contentType);
                }
                ServletOutputStream out = response.getOutputStream();
                out.write(fileContent);
                out.flush();
                return;
            }
        } catch (Exception e) {
            // Uses the same request attribute and error page as SmithServlet.
            request.setAttribute(SmithServlet.EXCEPTION_INFO, e);
            String errorPage = SmithResources.getInternalResourcePath(SmithServlet.ERROR_PAGE);
            DispatcherUtil.forward(request, response,errorPage);
            return;
        }
    }

    /**
     * Lowercases the path, decodes %2e, %2f and %5c, and turns backslashes into '/'. It then
     * reports true when any trimmed segment is exactly "..". For example, "/a/%2E%2E/b" is read as
     * "/a/../b" and gives true, while "/a..b" gives false.
     */
    private static boolean containsParentSegment(String path) {
        String normalized = path.toLowerCase().replaceAll("%2e", ".").replaceAll("%2f", "/").replaceAll("%5c", "/").replace('\\', '/');
        String[] segments = normalized.split("/");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i].trim())) {
                return true;
            }
        }
        return false;
    }
}
