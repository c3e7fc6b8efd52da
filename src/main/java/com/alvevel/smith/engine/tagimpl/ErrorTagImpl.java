/*
 * Registers error templates per request and runs the matching one when an error escapes the page.
 * doTag resolves the template path and appends the handler to a request-level list, and
 * getErrorHandler scans that list newest first. forwardToErrorPage stores the throwable, the
 * handler and the output so far in request attributes, then includes the template. A context
 * created during that include calls defineErrorStructureIfThisIsCustomErrorPage, which reads those
 * attributes to build the "error" structure and also stores it in the request. After the include,
 * forwardToErrorPage substitutes #error.x# text for "request" templates. These attributes must
 * therefore be set before the include.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ErrorLocation;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.servlets.SmithWrapperResponse;
import com.alvevel.smith.engine.util.PageDispatcher;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;
import com.alvevel.smith.engine.util.SmCast;
import com.alvevel.smith.engine.util.SmOp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * cferror: registers an error template for the rest of the request. On an uncaught error SmithServlet
 * asks getErrorHandler for the latest matching handler and forwards to its template, whose context
 * gets the "error" structure.
 */
public class ErrorTagImpl extends AbstractTagImpl {

    /**
     * Request attribute keys; CURRENT_ERROR also serves as the prefix for the ".content" and
     * ".struct" attributes.
     */
    private static final String HANDLERS = ErrorTagImpl.class.getName() + ".handlers";
    private static final String CURRENT_ERROR = ErrorTagImpl.class.getName() + ".error";
    private static final String CURRENT_HANDLER = ErrorTagImpl.class.getName() + ".handler";

    /**
     * Lowercased by the setter so the exact comparisons with "exception" and "request" work.
     * getErrorHandler only ever picks those two types, so a handler of any other type is
     * registered but never chosen.
     */
    private String type = "request";
    private String template;
    private String mailto = "";
    /**
     * Never null, since the setter maps null to "any"; it is compared with the error type ignoring
     * case.
     */
    private String exception = "any";
    /**
     * Set by doTag; forwardToErrorPage depends on doTag having run first.
     */
    private transient String templatePath;

    public ErrorTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setType(String type) {
        this.type = (type == null) ? "request" : type.trim().toLowerCase();
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setMailto(String mailto) {
        this.mailto = (mailto == null) ? "" : mailto;
    }

    public void setException(String exception) {
        this.exception = (exception == null) ? "any" : exception.trim();
    }

    /**
     * Resolves the template against the web root ("/x.cfm") or the current page's folder and keeps the
     * handler in the request; a later cferror of the same kind wins.
     */
    public void doTag() {
        // A blank template is rejected before anything is registered.
        if (template == null || template.trim().length() == 0) {
            throw new ApplicationException(new ErrMsg("error.tag.attribute_required", "template"));
        }
        if (template.startsWith("/")) {
            templatePath = ApplicationServices.getRealPath(template);
        } else {
            // A relative template is resolved against the folder of the page now running. For
            // example, page file .../site/a/p.cfm with "err.cfm" gives .../site/a/err.cfm;
            // getAbsolutePath does not collapse "..".
            File page = RequestRuntimeInfo.getInstance(smithContext.getRequest()).getCurrentPageInfo().getPageFile();
            templatePath = new File(page.getParentFile(), template).getAbsolutePath();
        }
        HttpServletRequest request = smithContext.getRequest();
        List handlers = (List) request.getAttribute(HANDLERS);
        if (handlers == null) {
            handlers = new ArrayList();
            request.setAttribute(HANDLERS, handlers);
        }
        // Appending keeps registration order, so the newest handler sits last, where
        // getErrorHandler starts its scan.
        handlers.add(this);
    }

    /**
     * The latest "exception" handler whose exception type is "any" or the error's type, else the latest
     * "request" handler; null when none applies.
     */
    public static ErrorTagImpl getErrorHandler(HttpServletRequest request, Throwable throwable) {
        List handlers = (List) request.getAttribute(HANDLERS);
        if (handlers == null) {
            return null;
        }
        String errorType = getErrorType(throwable);
        ErrorTagImpl requestHandler = null;
        // Newest first. Take handlers [request R1, exception "database" E1, request R2]. For an
        // error of type "Database", R2 is remembered and then E1 matches, so E1 wins over the
        // newer request handler. For type "expression", nothing matches and R2 is returned.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            ErrorTagImpl handler = (ErrorTagImpl) handlers.get(i);
            if ("exception".equals(handler.type)) {
                if ("any".equalsIgnoreCase(handler.exception) || handler.exception.equalsIgnoreCase(errorType)) {
                    return handler;
                }
            } else if ("request".equals(handler.type) && requestHandler == null) {
                requestHandler = handler;
            }
        }
        return requestHandler;
    }

    /**
     * Runs the template in a new context in place of the page's output. Any failure there comes back
     * as a BaseException, so the caller shows the engine's error page.
     */
    public void forwardToErrorPage(Throwable throwable, HttpServletRequest request, SmithWrapperResponse response) {
        // Captures the output so far before the buffer is reset; it becomes
        // error.generatedcontent.
        String generatedContent = response.toString();
        // These three attributes must exist before includePage, because the template's context
        // reads them while it is created.
        request.setAttribute(CURRENT_ERROR, throwable);
        request.setAttribute(CURRENT_HANDLER, this);
        request.setAttribute(CURRENT_ERROR + ".content", generatedContent);
        try {
            // Drops the page's output so the template replaces it; resetBuffer keeps headers and
            // status.
            response.resetBuffer();
            PageDispatcher.includePage(request, response, templatePath, null, true);
            if ("request".equals(type)) {
                // a request template may show #error.x# in plain text, outside cfoutput
                Map error = (Map) request.getAttribute(CURRENT_ERROR + ".struct");
                // Only word characters may follow "error."; the "error" prefix matches in any
                // case. Keys not found in the structure are left as written. For example,
                // "#error.message#" with message "x" gives "x", and "#error.foo#" is left
                // unchanged.
                Matcher m = Pattern.compile("#error\\.(\\w+)#", Pattern.CASE_INSENSITIVE).matcher(response.toString());
                StringBuffer page = new StringBuffer();
                // quoteReplacement keeps '$' and '\' in values literal instead of treating them as
                // group references.
                while (m.find())
                    m.appendReplacement(page, Matcher.quoteReplacement(error.containsKey(m.group(1)) ? SmCast._stringValue(error.get(m.group(1))) : m.group()));
                // A second reset clears the raw template output before the substituted text is
                // written.
                response.resetBuffer();
                response.getWriter().write(m.appendTail(page).toString());
            }
        } catch (BaseException e) {
            throw e;
        } catch (Throwable e) {
            throw new BaseException(e);
        } finally {
            // Removed on every path, so contexts created later in the request do not build an
            // error structure; the other attributes remain but are never read without this one.
            request.removeAttribute(CURRENT_ERROR);
        }
    }

    /**
     * Defines "error" (and "cferror") in a context made while an error template runs.
     */
    public static void defineErrorStructureIfThisIsCustomErrorPage(SmithContext smithContext) {
        HttpServletRequest request = smithContext.getRequest();
        // Without a current error, the context is not running an error template.
        Throwable throwable = (Throwable) request.getAttribute(CURRENT_ERROR);
        if (throwable == null) {
            return;
        }
        ErrorTagImpl handler = (ErrorTagImpl) request.getAttribute(CURRENT_HANDLER);
        String message = String.valueOf(SmCast._nvl(throwable.getMessage()));
        String diagnostics = message;
        // The servlet path is the fallback template; it is replaced by the failing file when the
        // error carries a location.
        String errorTemplate = request.getServletPath();
        String errorCode = "";
        if (throwable instanceof BaseException) {
            errorCode = ((BaseException) throwable).getErrorCode();
            ErrorLocation location = ((BaseException) throwable).getErrorLocation();
            if (location != null && location.getFile() != null) {
                errorTemplate = location.getFile().getAbsolutePath();
                diagnostics += " (" + errorTemplate + ": line " + location.getRow() + ", column " + location.getColumn() + ")";
            }
        }
        SmithStruct rootCause = new SmithStruct();
        rootCause.put("type", getErrorType(throwable));
        rootCause.put("message", message);
        rootCause.put("class", throwable.getClass().getName());

        SmithStruct error = new SmithStruct();
        error.put("type", getErrorType(throwable));
        error.put("message", message);
        // Uses the thrown exception's own detail, else the cause's message, else "".
        error.put("detail", throwable instanceof SmOp.ThrownException ? ((SmOp.ThrownException) throwable).getDetail()
                : throwable.getCause() == null ? "" : String.valueOf(SmCast._nvl(throwable.getCause().getMessage())));
        error.put("diagnostics", diagnostics);
        error.put("errorcode", errorCode);
        error.put("template", errorTemplate);
        error.put("remoteaddress", SmCast._nvl(request.getRemoteAddr()));
        error.put("browser", SmCast._nvl(request.getHeader("User-Agent")));
        error.put("httpreferer", SmCast._nvl(request.getHeader("Referer")));
        error.put("querystring", SmCast._nvl(request.getQueryString()));
        error.put("datetime", new SmithDateTime(System.currentTimeMillis()));
        error.put("mailto", handler.mailto);
        error.put("generatedcontent", SmCast._nvl(request.getAttribute(CURRENT_ERROR + ".content")));
        error.put("rootcause", rootCause);
        smithContext.put("error", error);
        // Kept in the request so forwardToErrorPage can substitute #error.x# text after the
        // include.
        request.setAttribute(CURRENT_ERROR + ".struct", error);
        smithContext.put("cferror", error);
    }

    private static String getErrorType(Throwable throwable) {
        // Every throwable that is not a BaseException has type "custom", so an exception="custom"
        // handler matches all of them.
        return (throwable instanceof BaseException) ? ((BaseException) throwable).getExceptionType() : "custom";
    }
}
