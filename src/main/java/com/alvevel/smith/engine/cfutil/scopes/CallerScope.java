/*
 * Caller scope struct whose private constructor allows creation only within this class.
 */
package com.alvevel.smith.engine.cfutil.scopes;

public class CallerScope extends AbstractScope {
    static final long serialVersionUID = -2742849511781856359L;
    public final static String NAME = "caller";

    private CallerScope() {
    }
}
