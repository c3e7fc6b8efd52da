package com.alvevel.smith.engine.exception;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.util.PageRuntimeInfo;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;

/**
 * Base of all engine errors (unchecked). Its type is what cfcatch.type shows; the subclasses name
 * the CF error types.
 */
public class BaseException extends RuntimeException {
    static final long serialVersionUID = -3387516993124229948L;

    private ErrorLocation errorLocation;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public BaseException(ErrMsg errMsg) {
        super(errMsg.toString());
    }

    public BaseException(ErrMsg errMsg, Throwable cause) {
        super(errMsg.toString(), cause);
    }

    public String getExceptionType() {
        return "any";
    }

    public String getErrorCode() {
        return "";
    }

    /**
     * @return the CFML location of the error, or null if not known.
     */
    public ErrorLocation getErrorLocation() {
        return errorLocation;
    }

    public void setErrorLocation(ErrorLocation errorLocation) {
        this.errorLocation = errorLocation;
    }

    /**
     * Returns the throwable as a BaseException (wrapping it if it is none) and, if it has no
     * location yet, gives it the current page of the context's request: its file and the row and
     * column last set with PageRuntimeInfo.setPosition.
     */
    public static BaseException getWrappedException(Throwable throwable, SmithContext smithContext) {
        BaseException result = (throwable instanceof BaseException) ? (BaseException) throwable : new BaseException(throwable);
        if (result.errorLocation == null && smithContext != null && smithContext.getRequest() != null) {
            RequestRuntimeInfo runtimeInfo = RequestRuntimeInfo.getInstance(smithContext.getRequest());
            PageRuntimeInfo pageInfo = (runtimeInfo == null) ? null : runtimeInfo.getCurrentPageInfo();
            if (pageInfo != null) {
                result.errorLocation = new ErrorLocation(pageInfo.getPageFile(), pageInfo.getRow(), pageInfo.getColumn());
            }
        }
        return result;
    }
}
