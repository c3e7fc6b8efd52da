/*
 * Creates an empty scope for variables of one request, stored under "request"; each create call
 * replaces the request's previous scope.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import javax.servlet.http.HttpServletRequest;

public class RequestScope extends AbstractScope {
    static final long serialVersionUID = 2964447237126513393L;
    public final static String NAME = "request";

    private RequestScope() {
        super();
    }

    public static final void create(HttpServletRequest req) {
        req.setAttribute(RequestScope.NAME, new RequestScope());
    }
}
