/*
 * Engine error reported with the type "expression", built only from an error message.
 */
package com.alvevel.smith.engine.exception;

public class ExpressionException extends BaseException {
    static final long serialVersionUID = 2259401932066931227L;

    public ExpressionException(ErrMsg errMsg) {
        super(errMsg);
    }

    public String getExceptionType() {
        return "expression";
    }
}
