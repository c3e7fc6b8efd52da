package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.el.SmithContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides utility methods to store and retrieve whether a page / template is completed, aborted,
 * exited or redirected. The indicators are stored as request attributes, so that they are shared
 * by all pages and contexts of the same request.
 */
public class PageBreakHandler {


    
    
/***********************************************
 * Page / Request abortion
 **********************************************/
    private static final String PAGE_ABORT_INDICATOR_NAME = "com.alvevel.smith.engine.util.PageBreakHandler.pageAbortIndicator";


  /**
   * Ask if page/template has been aborted by a cfabort.
   *
   * @param request request of the page in question.
   * @return true if page/template has been aborted.
   */
    // Used as read
    public static boolean isPageAbort(HttpServletRequest request) {
        // Only Boolean.TRUE counts; an absent attribute gives false.
        return Boolean.TRUE.equals(request.getAttribute(PAGE_ABORT_INDICATOR_NAME));
    }


  /**
   * Initiates a page abort to be performed.
   *
   * @param context CFContext used by the page.
   */
    // Used as write.
    public static void initiatePageAbort(SmithContext context) {
        // Because the flag lives on the request, every page and context of the request sees the
        // abort until it is cleared.
        context.getRequest().setAttribute(PAGE_ABORT_INDICATOR_NAME, Boolean.TRUE);
    }

    /**
     * Clears the abort indicator.
     * @param request request of the page.
     */
    public static void clearPageAbortIndicator(HttpServletRequest request) {
        // Until cleared, every later check in this request still reports an abort.
        request.removeAttribute(PAGE_ABORT_INDICATOR_NAME);
    }







/***********************************************
 * Page / Request exit
 **********************************************/
    private static final String PAGE_EXIT_INDICATOR_NAME = "com.alvevel.smith.engine.util.PageBreakHandler.pageExitIndicator";


    /**
     * Ask whether the page has been exited using cfexit.
     *
     * @param context CFContext of the page being executed.
     * @return true if cfexit has occured.
     */
    // Used as read.
    public static boolean isPageExit(SmithContext context) {
        // Any stored method counts, including the "exittag" default.
        return (context.getRequest().getAttribute(PAGE_EXIT_INDICATOR_NAME) == null ? false : true);
    }



    /**
     * Ask whether the page has been exited using cfexit in template.
     *
     * @param context CFContext of the page being executed. Related to the page in question.
     * @return true if cfexit has occured.
     */
    // Used as read.
    public static boolean isPageTemplateExit(SmithContext context) {
        String pageExitMethod = getPageExit(context);
        return "exittemplate".equalsIgnoreCase(pageExitMethod);
    }


    /**
     * Ask whether the page has been exited using cfexit with method "loop".
     *
     * @param context CFContext of the page being executed. Related to the page in question.
     * @return true if cfexit has occured.
     */
    // Used as read.
    public static boolean isPageLoopExit(SmithContext context) {
        String pageExitMethod = getPageExit(context);
        return "loop".equalsIgnoreCase(pageExitMethod);
    }



    /**
     * Gets the exit method. Used to check whether the page exits due to "exittemplate" or "loop".
     *
     * @param context CFContext of the page being executed. Related to the page in question.
     * @return method used for cfexit. Null if cfexit hasn't been triggered.
     */
    // Used as read.
    public static String getPageExit(SmithContext context) {
        return (String) context.getRequest().getAttribute(PAGE_EXIT_INDICATOR_NAME);
    }



    /**
     * Initiates a page exit to be performed.
     * @param context CFContext used by the page being aborted.
     * @param method orignal method initiating the page exit, as used by cfexit.
     */
    // Used as write.
    public static void initiatePageExit(SmithContext context, String method) {
        // A null method is stored as "exittag", so isPageExit is true while isPageTemplateExit and
        // isPageLoopExit are false.
        method = (method == null ? "exittag" : method);
        context.getRequest().setAttribute(PAGE_EXIT_INDICATOR_NAME, method);
    }



    /**
     * Clears the page exit indicator.
     * @param context CFContext used by the page being aborted.
     */
    public static void clearPageExitIndicator(SmithContext context) {
        // Until cleared, every later check in this request still reports the exit.
        context.getRequest().removeAttribute(PAGE_EXIT_INDICATOR_NAME);
    }








/***********************************************
 * Redirection
 **********************************************/
   private static final String REDIRECTION_INDICATOR_NAME = "com.alvevel.smith.engine.util.PageBreakHandler.redirectionUrl";



  /**
   * Returns if redirection to other page is to be performed, as initiated by a CFLocation tag.
   *
   * @param request request of the page.
   * @return true if redirection is initiated.
   */
    // Used as read.
  public static boolean isRedirection(HttpServletRequest request) {
    // Any non-null URL counts as a redirection, even an empty string.
    if (request.getAttribute(REDIRECTION_INDICATOR_NAME) != null) {
    	return true;
    } else {
    	return false;
    }
  }



  /**
   * Returns the redirection URL stored in the request, if redirection is to be performed.
   *
   * @param request request of the page.
   * @return the redirection URL, or null if none is set.
   */
    // Used as read.
public static String getRedirectionUrl(HttpServletRequest request) {
	return (String) request.getAttribute(REDIRECTION_INDICATOR_NAME);
}

  /**
   * Stores redirection URL in the request, if redirection is performed. This information is then
   * used as the returning point to indicate to parent page that the whole page should be stopped.
   *
   * @param context the context to use.
   * @param url the relative URL.
   */
    // Used as write.
  public static void initiateRedirection(SmithContext context, String url) {
    // Per the Servlet API, a null URL removes the attribute, which clears the redirection.
    context.getRequest().setAttribute(REDIRECTION_INDICATOR_NAME, url);
  }


  /**
   * Clears the redirection indicator.
   * @param request request of the page.
   */
  public static void clearRedirectionIndicator(HttpServletRequest request) {
    // Until cleared, every later check in this request still reports the redirection.
    request.removeAttribute(REDIRECTION_INDICATOR_NAME);
  }


  /**
   * Checks whether a page break is requested. That means while the page is finished in an abortive manor.
   * The following scenarios exit the page:
   * <ul>
   *   <li>
   *     Redirection to another page.
   *   </li>
   *   <li>
   *     Page abortion.
   *   </li>
   * </ul>
   *
   * @return true if breaking the requested page is to be done.
   */
  public static boolean isPageBreak(SmithContext context) {
    // True if either of the conditions hold:
    // - Abort is made
    // - Redirection
    HttpServletRequest request = context.getRequest();
    // A pending cfexit does not count as a page break here; only abort and redirection do.
    if (isPageAbort(request) || isRedirection(request)) {
      return true;
    }

    return false;
  }





}
