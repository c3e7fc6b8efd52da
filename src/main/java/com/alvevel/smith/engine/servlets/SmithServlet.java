/*
 * Runs each page request. service first reloads the configuration if it changed and then handles
 * only the outermost dispatch of a request. serviceRequest creates the variable scopes, the base
 * tag stack and the database lists. It runs the application page, then the requested page, into a
 * buffering response wrapper, and handles abort and redirection. Errors are routed to a user or
 * built-in error page. A finally block removes temporary files, records the execution time, stores
 * client cookies and writes the buffered output. That output gets optional debug output and form
 * validation script added, and database connections are closed last.
 */
package com.alvevel.smith.engine.servlets;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.admin.DebugSettings;
import com.alvevel.smith.engine.cfutil.scopes.ApplicationScope;
import com.alvevel.smith.engine.cfutil.scopes.CgiScope;
import com.alvevel.smith.engine.cfutil.scopes.ClientScope;
import com.alvevel.smith.engine.cfutil.scopes.CookieScope;
import com.alvevel.smith.engine.cfutil.scopes.FormScope;
import com.alvevel.smith.engine.cfutil.scopes.RequestScope;
import com.alvevel.smith.engine.cfutil.scopes.ServerScope;
import com.alvevel.smith.engine.cfutil.scopes.SessionScope;
import com.alvevel.smith.engine.cfutil.scopes.UrlScope;
import com.alvevel.smith.engine.db.DbManager;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrorLocation;
import com.alvevel.smith.engine.tagimpl.ApplicationTagImpl;
import com.alvevel.smith.engine.tagimpl.ErrorTagImpl;
import com.alvevel.smith.engine.tagimpl.FormTagImpl;
import com.alvevel.smith.engine.util.BaseTagStack;
import com.alvevel.smith.engine.util.HttpUtil;
import com.alvevel.smith.engine.util.PageBreakHandler;
import com.alvevel.smith.engine.util.PageDispatcher;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;
import com.alvevel.smith.engine.util.SmCast;
import com.alvevel.smith.engine.util.TagUtil;
import com.alvevel.smith.engine.util.TempFilesHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jodd.servlet.DispatcherUtil;

import org.apache.log4j.Logger;

public class SmithServlet extends HttpServlet {
    static final long serialVersionUID = 4201803706073923285L;

    /**
     * These request attribute names are built from the class name so they do not clash with page
     * attributes.
     */
    public static String USE_RESPONSE_WRAPPER = SmithServlet.class.getName() + ".user_response_wrapper";
    public static String BASE_TAG_REQUEST_PARAM_NAME = SmithServlet.class.getName() + ".base_tags";
    public static String SHOWDEBUG_OUTPUT_REQUEST_PARAM_NAME = SmithServlet.class.getName() + ".show_debug_output";
    /**
     * The request attribute the built-in error page receives the exception under. AllServlet uses
     * it too.
     */
    public static final String EXCEPTION_INFO = "exception#info";

    public static final String ERROR_PAGE = "/_error/error.jsp";
	private static final String DEBUG_PAGE = "/_debug/debug.jsp";

    protected static Logger log = Logger.getLogger(SmithServlet.class);

    public SmithServlet() {
    }

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // The configuration is checked on every request. After a reload, all data sources are
        // invalidated before the page runs.
        boolean updated = ApplicationServices.getInstanceConfig().checkForUpdate();
        if( updated ){
            if (log.isDebugEnabled()) {
                log.debug("Smith configuration reloaded!");
            }
            ApplicationServices.getDbManager().invalidateAllDataSources();
        }
        RequestRuntimeInfo requestRuntimeInfo = RequestRuntimeInfo.getInstance(request);
        // serviceRequest creates a RequestRuntimeInfo for the request. When one is already
        // present, this call is a nested dispatch of a request already being served, and the outer
        // call writes the output.
        if( requestRuntimeInfo == null ) { // the first request call
            serviceRequest(request,response);
        }
    }

    private void serviceRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        long startTime = System.currentTimeMillis();
        // The encoding is set before scope creation reads any parameter.
        request.setCharacterEncoding("ISO-8859-1");
        // Page output collects in the wrapper and reaches the real response only in writeOutput. A
        // redirect therefore discards it.
        SmithWrapperResponse responseWrapper = new SmithWrapperResponse(response);
        responseWrapper.setHeader("Content-Language", Locale.getDefault().toString());
        response.setContentType("text/html");
        // Becomes false only when a redirect is sent. The finally block then skips cookie storing
        // and output writing.
        boolean toWriteOutput = true;
        RequestRuntimeInfo runtimeInfo = null;
        // Taken before the try so that the finally block can always remove the files.
        TempFilesHandler tempFilesHandler = TempFilesHandler.getInstance(request);
        try {
            createScopes(request,response);
            request.setAttribute(BASE_TAG_REQUEST_PARAM_NAME, new BaseTagStack());
            DbManager.initDbLists(request);
            runtimeInfo = new RequestRuntimeInfo(ApplicationServices.getRoot(),request);
            // The application page runs first and its context is passed to the requested page. An
            // abort or redirection raised there skips the requested page.
            SmithContext applicationContext = PageDispatcher.applicationPage(request,responseWrapper);
            if( !PageBreakHandler.isPageAbort(request) && !PageBreakHandler.isRedirection(request)){
                PageDispatcher.includePage(request,responseWrapper,request.getServletPath(),applicationContext);
            }
            // either cfabort or cflocation occurred. The task is to simply write in the response what was already
            // written, then abort the wrapper response .
            if( PageBreakHandler.isPageAbort(request) ){
                PageBreakHandler.clearPageAbortIndicator(request);
            } else if( PageBreakHandler.isRedirection(request) ){
                String redirectionUrl = PageBreakHandler.getRedirectionUrl(request);
                PageBreakHandler.clearRedirectionIndicator(request);
                toWriteOutput = false; // abort sending to the main response
                storeClientCookies(request); // while the redirect has not committed the response
                DispatcherUtil.redirect(request,response,redirectionUrl);
            }
        } catch (Throwable e) {
            // Catches any Throwable, including errors. The error page is written into the wrapper,
            // so it is still output by the finally block.
            handleException(e,request,response, responseWrapper);
        } finally {
            tempFilesHandler.removeTemporaryFiles();
            if( runtimeInfo!= null ){
                // runtimeInfo is still null if the failure came before it was created, and then no
                // time is recorded.
                runtimeInfo.setTotalExecutionTime(System.currentTimeMillis() - startTime);
            }
            if( toWriteOutput ){ // a redirect stored them before it was sent
                storeClientCookies(request);
            }
            // A RuntimeException while writing is only logged. The inner finally closes the
            // database connections even when an IOException propagates.
            try{
                if(toWriteOutput){
                    writeOutput(responseWrapper,response,request);
                }
            } catch ( RuntimeException e ){
                log.error(e.getMessage(), e);
            } finally {
                ApplicationServices.getDbManager().closeAllDBConnections(request);
            }
        }
    }

    /**
     * Client variables go to cookies only when a client scope exists and client management is
     * allowed for the request.
     */
    private void storeClientCookies(HttpServletRequest request) {
        ClientScope clientScope = ClientScope.getFromRequest(request);
        if( clientScope != null ) {
            if( ApplicationTagImpl.isClientManagementAllowed(request) ) {
                clientScope.storeGlobalsToCookie();
                clientScope.storeCustomVarsToCookie();
            }
        }
    }

    /**
     * Inserts the form validation script after the head tag end. Failing that, it tries body, then
     * html, then doctype. The buffer gets 1024 characters of spare capacity beyond the two texts.
     */
    private StringBuffer addPageResources(String output,ServletRequest request){
        String validationText = FormTagImpl.getAllFormsValidationJS(request);
        StringBuffer result = new StringBuffer(output.length()+validationText.length()+1024);
        result.append(output);
        if( !"".equals(validationText) ) {
            // a missing tag yields -1, so the insert index becomes 0
            int indexToInsert = TagUtil.getTagEndIndex(output,"head")+1;
            if( indexToInsert == 0 ) {
                indexToInsert = TagUtil.getTagEndIndex(output,"body")+1;
            }
            if( indexToInsert == 0 ) {
                indexToInsert = TagUtil.getTagEndIndex(output,"html")+1;
            }
            if( indexToInsert == 0 ) {
                indexToInsert = TagUtil.getTagEndIndex(output,"!doctype")+1;
            }
            // When none of the four tags is found, the index is 0 and the script goes before all
            // output.
            result.insert(indexToInsert,new StringBuffer("\n").append(validationText).append("\n").toString());
        }
        return result;
    }

    private void handleException(Throwable throwable,HttpServletRequest httpRequest,HttpServletResponse httpResponse,
                                 SmithWrapperResponse responseWrapper){
        // The full stack trace is logged before any error page runs, so it is kept even if the
        // error page fails.
        logError(throwable);
        // Returns null when no error handler applies to this throwable. The built-in error page is
        // then used.
        ErrorTagImpl errorHandler = ErrorTagImpl.getErrorHandler(httpRequest,throwable);

        if( errorHandler != null ){
            try {
                errorHandler.forwardToErrorPage(throwable,httpRequest,responseWrapper);
            } catch ( BaseException e ) {
                // an exception occured in the error page
                httpRequest.setAttribute(EXCEPTION_INFO, throwable);
                String errorPage = SmithResources.getInternalResourcePath(ERROR_PAGE);
                PageDispatcher.includePage(httpRequest,responseWrapper,errorPage);
            }
        } else {
            httpRequest.setAttribute(EXCEPTION_INFO, throwable);
            String errorPage = SmithResources.getInternalResourcePath(ERROR_PAGE);
            PageDispatcher.includePage(httpRequest,responseWrapper,errorPage);
        }
    }

    private void logError(Throwable throwable){
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String msg = (String)SmCast._nvl(stringWriter.toString());
        // adding an error location
        if( throwable instanceof BaseException ) {
            ErrorLocation errorLocation = ((BaseException)throwable).getErrorLocation();
            if( errorLocation != null ){
                msg += "Exception location = [";
                // The file path, row and column are appended after the stack trace. "file not
                // known" is used when the location has no file.
                msg += (errorLocation.getFile() != null) ? errorLocation.getFile().getAbsolutePath(): "file not known";
                msg += ", "+errorLocation.getRow();
                msg += ", "+errorLocation.getColumn();
                msg += "]";
            }
        }
        log.error(msg);
    }

    private void writeOutput(SmithWrapperResponse responseWrapper,HttpServletResponse response,HttpServletRequest request)
            throws IOException {
        // The end-of-request page runs before any output decision, even when the wrapper is
        // bypassed below.
        PageDispatcher.onRequestEndPage(request,  responseWrapper);
        // the following statement indicates full use (direct write the servlets content , eg. resume doc) of ServletOutputStream 
        // except the tags headers
        if( request.getAttribute(USE_RESPONSE_WRAPPER) != null) {
            return;
        }
        responseWrapper.defineResponseHeader();
        if( HttpUtil.isHtmlResponse(response) ) {
            DebugSettings debugSettings = ApplicationServices.getInstanceConfig().getDebugSettings();
            // Debug output is added only for HTML responses, with debugging on and the client
            // address in the allowed list. A page can suppress it by setting the attribute to
            // Boolean.FALSE, and a missing attribute shows it.
            if( debugSettings.isDebug() && debugSettings.containsIP(request.getRemoteAddr()) ) {
                if( !Boolean.FALSE.equals(request.getAttribute(SHOWDEBUG_OUTPUT_REQUEST_PARAM_NAME)) ) {
                    String debugPage = SmithResources.getInternalResourcePath(DEBUG_PAGE);
                    PageDispatcher.includePage(request,responseWrapper,debugPage);
                }
            }
        }
        String content = null;
        // For non-HTML or already flushed content, null is passed in place of rewritten text.
        if( HttpUtil.isHtmlResponse(response) && !responseWrapper.isContentFlushed()) {
            StringBuffer output= addPageResources(responseWrapper.toString(),request);
            // Whitespace around the whole page is trimmed after the script is inserted.
            content = output.toString().trim();
        }
        responseWrapper.flushData(content);
    }

    /**
     * getSession creates a session when there is none, so every request gets one. The client scope
     * also gets the response so it can work with cookies, and the application and server scopes
     * come from the servlet context.
     */
    private void createScopes(HttpServletRequest request, HttpServletResponse response){
        CgiScope.create(request);
        RequestScope.create(request);
        UrlScope.create(request);
        FormScope.create(request);
        CookieScope.create(request);
        ClientScope.create(request,response);
        SessionScope.create(request,request.getSession());
        ApplicationScope.create(request.getSession().getServletContext());
        ServerScope.create(request.getSession().getServletContext());
    }


}
