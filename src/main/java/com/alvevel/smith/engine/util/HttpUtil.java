package com.alvevel.smith.engine.util;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class HttpUtil {

	/**
	 * Returns true if response will contain HTML code. Based on response type (MIME)
	 * @param response the response.
	 * @return true if response will contain HTML.
	 */
    public static boolean isHtmlResponse(ServletResponse response) {
    	String responseType = response.getContentType();
 		// A response with no content type yet counts as HTML. Otherwise any type containing "html"
 		// counts, e.g. "application/xhtml+xml".
 		return (responseType == null ? true : (responseType.toLowerCase().indexOf("html") >= 0));
    }
    
    /**
     * Returns the request URI without the context path, e.g. "/ctx/dir/page.cfm" gives "/dir/page.cfm".
     */
    public static String getActionPath(HttpServletRequest request) {
        return request.getRequestURI().substring(request.getContextPath().length());
    }

}
