/*
 * Builds a fresh, empty attributes struct and stores it as the request attribute "attributes",
 * replacing any earlier one.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import javax.servlet.http.HttpServletRequest;

public class AttributesScope extends AbstractScope {
    static final long serialVersionUID = -2663512857033738903L;
    public final static String NAME = "attributes";

    public static final void create(HttpServletRequest req) {
        req.setAttribute(AttributesScope.NAME, new AttributesScope());
    }

}
