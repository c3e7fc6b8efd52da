/*
 * Edits the debug settings of the configuration in place and saves them, either adding or removing
 * one client address or setting every debug flag from the posted checkboxes.
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.DebugSettings;
import com.alvevel.smith.engine.admin.InstanceConfig;

import javax.servlet.http.HttpServletRequest;

/**
 * action=save: debugging on/off and its sections (a checkbox each, named as the debug.* keys);
 * action=addip / removeip: the client address in ip.
 */
public class DebuggingActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        DebugSettings debug = config.getDebugSettings();
        String ip = param(request, "ip");
        if ("addip".equals(action)) {
            if (ip.length() == 0)
                return "Enter an IP address.";
            // Only an empty address is refused before addIP is called.
            debug.addIP(ip);
        } else if ("removeip".equals(action)) {
            if (!debug.containsIP(ip))
                return "The address is not listed: " + ip;
            debug.removeIP(ip);
        } else {
            // An unchecked box is not sent, so each flag absent from the request is turned off; a
            // form that posts only some boxes clears the rest.
            debug.setDebug(on(request, "debug"));
            debug.setCollapsed(on(request, "collapsed"));
            debug.setApplicationScope(on(request, "application"));
            debug.setCookieScope(on(request, "cookie"));
            debug.setServerScope(on(request, "server"));
            debug.setCgiScope(on(request, "cgi"));
            debug.setFormScope(on(request, "form"));
            debug.setSessionScope(on(request, "session"));
            debug.setClientScope(on(request, "client"));
            debug.setRequestScope(on(request, "request"));
            debug.setUrlScope(on(request, "url"));
            debug.setQueries(on(request, "queries"));
            debug.setStoredProcedures(on(request, "storedprocs"));
            debug.setCachingInfo(on(request, "caching"));
            debug.setScriptDetails(on(request, "details"));
            debug.setExceptionSummery(on(request, "exceptions"));
        }
        save(config);
        return null;
    }

    /**
     * A checkbox counts as on whenever its parameter is present, whatever its value.
     */
    private static boolean on(HttpServletRequest request, String name) {
        return request.getParameter(name) != null;
    }
}
