/*
 * Builds the server-wide scope, shared through the servlet context. Its "os" struct is read from
 * the JVM's os.name, os.version and os.arch properties.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.cfutil.SmithStruct;

import javax.servlet.ServletContext;

/**
 * Variables shared by all applications of the server; "os" holds name, version and arch.
 */
public class ServerScope extends AbstractScope {
    static final long serialVersionUID = 8735046950932761032L;
    public final static String NAME = "server";

    private ServerScope() {
        SmithStruct os = new SmithStruct();
        os.put("name", System.getProperty("os.name"));
        os.put("version", System.getProperty("os.version"));
        os.put("arch", System.getProperty("os.arch"));
        put("os", os);
    }

    public static final void create(ServletContext application) {
        // Only the first call creates the scope; later calls keep the existing one and whatever
        // pages stored there.
        if (application.getAttribute(ServerScope.NAME) == null)
            application.setAttribute(ServerScope.NAME, new ServerScope());
    }
}
