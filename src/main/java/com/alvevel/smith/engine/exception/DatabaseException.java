/*
 * Engine error reported with the type "database"; it needs a message and may carry the underlying
 * cause.
 */
package com.alvevel.smith.engine.exception;

public class DatabaseException extends BaseException {
    static final long serialVersionUID = -1946011276377421650L;

    public DatabaseException(ErrMsg errMsg) {
        super(errMsg);
    }

    public DatabaseException(ErrMsg errMsg, Throwable cause) {
        super(errMsg, cause);
    }

    public String getExceptionType() {
        return "database";
    }
}
