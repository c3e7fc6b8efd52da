package com.alvevel.smith.engine.cfutil.scopes;

import javax.servlet.ServletContext;

public class ApplicationScope extends AbstractScope {
    static final long serialVersionUID = -4731384181580149617L;
    public final static String NAME = "application";

    private ApplicationScope() {
        super();
    }

    public static final void create(ServletContext application) {
        // If there's an existing application struct in memory, let's use it.
        // Else, create a new one.
        if (application.getAttribute(ApplicationScope.NAME) == null)
            application.setAttribute(ApplicationScope.NAME, new ApplicationScope());
    }
}
