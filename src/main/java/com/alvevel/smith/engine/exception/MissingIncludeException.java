/*
 * Engine error of type "missinginclude", thrown when a page to load is not a file; takes a message
 * and optional cause.
 */
package com.alvevel.smith.engine.exception;

public class MissingIncludeException extends BaseException {
    static final long serialVersionUID = 5391757719312000641L;

    public MissingIncludeException(ErrMsg errMsg) {
        super(errMsg);
    }

    public MissingIncludeException(ErrMsg errMsg, Throwable cause) {
        super(errMsg, cause);
    }

    public String getExceptionType() {
        return "missinginclude";
    }
}
