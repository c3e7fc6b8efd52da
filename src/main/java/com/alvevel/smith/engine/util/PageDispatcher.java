package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.MissingIncludeException;
import com.alvevel.smith.engine.pages.PageUtil;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import jodd.servlet.DispatcherUtil;
import jodd.util.StringUtil;

/**
 * Utility class to perform dispatching.
 */
public class PageDispatcher {

    // Request attribute set to keep track of whether the first page has already been dispatched within the same request.
    private static final String REQUEST_FIRSTPAGE_INDICATOR = "com.alvevel.smith.engine.util.PageDispatcher.first_page_indicator";

    /**
     * Name of the CF Application page.
     */
    private static final String APPLICATION_PAGE = "Application.cfm";

    /**
     * Name of the CF onRequestEnd page.
     */
    private static final String ONREQUESTEND_PAGE = "OnRequestEnd.cfm";


    /**
     * Any non-null value marks the request. isFirstPage stays true until this has been called for
     * the request.
     */
    public static void setFirstPage(HttpServletRequest request) {
      request.setAttribute(REQUEST_FIRSTPAGE_INDICATOR, "1");
    }

    /**
     * Knows whether the dispatch is for the first page for a unit of work, typically a request.
     * @return true if current dispatch is done for the first page.
     */
    public static boolean isFirstPage(HttpServletRequest request) {
      if (request.getAttribute(REQUEST_FIRSTPAGE_INDICATOR) == null) {
        return true;
      } else {
        return false;
      }
    }


    /**
     * Copies the page attributes from one pagecontext to another.
     */
      public static void copyPageContextAttributes(PageContext dest, PageContext src) {
        // Copies only page-scope attributes; same-named entries already in dest are overwritten.
        Enumeration e = src.getAttributeNamesInScope(PageContext.PAGE_SCOPE);
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object value = src.getAttribute(key);
            dest.setAttribute(key, value);
        }
    }

    /**
     * Include a page. If context is null, a new one is created.
     *
     * @param page path to page relative to current context.
     * @param context context of page to be run, perhaps the parent context. Create a new one if context is null.
     * @param isFullPagePath true if page is already a full path.
     *
     * @return new context after page has been executed. If null has been passed in, the new context created is returned.
     */
      public static SmithContext includePage(HttpServletRequest request, HttpServletResponse response, String page, SmithContext context, boolean isFullPagePath) {
        // A new context is created only when none is given. It is returned so the caller can keep
        // using it.
        if (context == null) {
          context = SmithContext.create(request, response);
        }

        // Register the page in the runtime container:
        RequestRuntimeInfo requestRuntimeInfo = RequestRuntimeInfo.getInstance(request);
        // The page is registered before it runs and released in finally, so the runtime page
        // records stay balanced when the page throws.
        PageRuntimeInfo currentPageInfo = requestRuntimeInfo.addPage(page, context, isFullPagePath);


        try {
            // Bit of a special handling for CF stuff (could be made by interface).
            if (page.toLowerCase().endsWith(".cfm")) {
              // CFML:
              PageUtil.runPage(currentPageInfo, context);

            } else if (page.toLowerCase().endsWith(".cfc")) {
              // CFC:
              PageUtil.runCfc(currentPageInfo, context);

            } else {
              // Other data than cfm, e.g. jsp. Use servlet include logic.
              DispatcherUtil.include(request, response, page);
            }

        } catch (ServletException sex) {
            // The root cause is passed on, or the ServletException itself when it carries none.
            throw new MissingIncludeException(new ErrMsg("error.dispatch.failed", requestRuntimeInfo.getPageFullPath()), sex.getRootCause() != null ? sex.getRootCause() : sex);
        } catch (IOException ioex) {
            throw new MissingIncludeException(new ErrMsg("error.dispatch.failed", requestRuntimeInfo.getPageFullPath()), ioex);
        } finally {
          // Execution time is recorded even when the page fails.
          currentPageInfo.calcExecTime();

          // Now we are finished with the page, release it.
          requestRuntimeInfo.releasePage();
        }

        return context;
    }

    /**
     * Include a page. Relative page path.
     *
     * @param page path to page relative to current context.
     * @param context context of page to be run, perhaps the parent context.
     */
      public static SmithContext includePage(HttpServletRequest request, HttpServletResponse response, String page, SmithContext context) {
        return includePage(request, response, page, context, false);
    }

    /**
     * Include a page.
     *
     * @param page path to page relative to current context.
     */
      public static SmithContext includePage(HttpServletRequest request, HttpServletResponse response, String page) {
      return includePage(request, response, page, null, false);
    }





    /**
     * Call a page call from managed context.
     *
     * @param page path to page relative to current context.
     * @param proceedContext if true the context will execute page using specified context data, e.g. when calling inline include from a page.
     * @param isFullPagePath if true, page is not a relative path, but the full page path.
     *
     * @return new context after page has been executed.
     */
    public static SmithContext includePageFromContext(String page, SmithContext context, boolean proceedContext, boolean isFullPagePath) {
        // With proceedContext false the page gets a fresh context and does not share the caller's
        // variables.
        return includePage(context.getRequest(), context.getResponse(), page, (proceedContext ? context : null), isFullPagePath);
    }


    /**
     * Parse the requested file path and return the dispatch path of CF "Application.cfm" to run for the requested page.
     * @param request request
     * @return path for dispatch or null if not found.
     */
    private static String getApplicationPageURI(HttpServletRequest request) {
        // Walks up from the requested file's directory to the web root and returns the first
        // directory holding Application.cfm. For "/a/b/page.cfm" it checks "/a/b", then "/a", then
        // the root. A path outside the root checks only the root.
        File requestedFile = new File(ApplicationServices.getRealPath(request.getServletPath()));
        String fileToInclude = PageUtil.getCleanPath(requestedFile);

        // Strip the root portion, since we need to start the dispatch key from the root.
        String pathToSearch = "";
        // indexOf(...) == 0 is a prefix test on the root path.
        if (fileToInclude.indexOf(ApplicationServices.getRoot()) == 0) {
          pathToSearch = fileToInclude.substring(ApplicationServices.getRoot().length());
        }

        // Loop as long as there are subpaths in the file path:
        while (true) {
          int index = pathToSearch.lastIndexOf('/');

          // Find "Application.cfm" in the current path.
          pathToSearch = (index > 0 ? pathToSearch.substring(0, index) : "");
          if (new File(new StringBuffer(String.valueOf(ApplicationServices.getRoot())).append(pathToSearch).append("/").append(APPLICATION_PAGE).toString()).exists()) {
            // Return dispatch path:
            return new StringBuffer("/").append(pathToSearch).append("/").toString();
          }

          // If we reached the root, stop processing:
          if ("".equals(pathToSearch)) {
            // Ends the walk after the root itself has been checked.
            break;
          }
        }

        return null;
    }


    /**
     * Parse the requested file path and call the nearest CF "Application.cfm" found going up
     * from the requested file path to the root.
     * @param request request
     * @param response response
     * @return the applicable context, or null if no application page was found for dispatch.
     */
    public static SmithContext applicationPage(HttpServletRequest request, HttpServletResponse response) {
      String applicationPageURI = getApplicationPageURI(request);
      if (applicationPageURI != null) {
        RequestRuntimeInfo.getInstance(request).setCurrentApplicationPageURI(applicationPageURI);
        // The directory is recorded before the include so onRequestEndPage looks in the same
        // directory.
        return includePage(request, response, new StringBuffer(String.valueOf(applicationPageURI)).append(APPLICATION_PAGE).toString());
      } else {
        return null;
      }
    }


    /**
     * Like the OnRequestEnd page in ColdFusion MX. Call this page to perform stuff at the end of the page.
     * @param request request
     * @param response response
     */
    public static void onRequestEndPage(HttpServletRequest request, HttpServletResponse response) {
      // Execute the OnRequestEnd page located in the same directory as the Application page:
      String applicationPageURI = RequestRuntimeInfo.getInstance(request).getCurrentApplicationPageURI();
      // Runs only when an Application page was found for this request and an OnRequestEnd.cfm
      // exists beside it.
      if ((applicationPageURI != null) && (new File(new StringBuffer(String.valueOf(ApplicationServices.getRoot())).append(applicationPageURI).append("/").append(ONREQUESTEND_PAGE).toString()).exists())) {
        includePage(request, response, new StringBuffer(String.valueOf(applicationPageURI)).append("/").append(ONREQUESTEND_PAGE).toString());
      }
    }


  /**
   * Returns the request URI without the action path.
   *
   * @param request the request.
   * @return the context part of the URL.
   */
  public static String getAppUriRoot(HttpServletRequest request) {
    String uri = request.getRequestURI();
    String actionPath = HttpUtil.getActionPath(request);
    // For example, URI "/ctx/dir/page.cfm" with action path "/dir/page.cfm" gives "/ctx".
    String uriRoot = uri.substring(0, uri.length() - actionPath.length());
    // Collapses double slashes left by joining the parts.
    return (StringUtil.replace(uriRoot, "//", "/"));
  }

}
