/*
 * Engine error reported with the type "application", built from a message, a cause or both.
 */
package com.alvevel.smith.engine.exception;

public class ApplicationException extends BaseException {
    static final long serialVersionUID = -7350152399542934114L;

    public ApplicationException(ErrMsg errMsg) {
        super(errMsg);
    }

    public ApplicationException(ErrMsg errMsg, Throwable cause) {
        super(errMsg, cause);
    }

    /**
     * Without an ErrMsg the message is the cause's toString().
     */
    public ApplicationException(Throwable cause) {
        super(cause);
    }

    public String getExceptionType() {
        return "application";
    }
}
