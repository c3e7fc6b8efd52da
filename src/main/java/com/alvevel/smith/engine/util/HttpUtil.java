package com.alvevel.smith.engine.util;

import javax.servlet.ServletResponse;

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
    
}
