package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs a handler's action when one is posted and reports its outcome in the request attribute
 * "error" (the action was refused) or "message" (it was done).
 */
abstract class AbstractActionHandler implements IAdminActionHandler {

    public static final String ERROR_ATTRIBUTE = "error";
    public static final String MESSAGE_ATTRIBUTE = "message";

    public void execute(String action, HttpServletRequest request, InstanceConfig config) {
        if (SmithDecision.isEmpty(action))
            return;
        String error = perform(action, request, config);
        if (error != null)
            request.setAttribute(ERROR_ATTRIBUTE, error);
        else if (request.getAttribute(MESSAGE_ATTRIBUTE) == null)
            request.setAttribute(MESSAGE_ATTRIBUTE, "The changes are saved.");
    }

    /**
     * Checks the parameters and, when they are right, changes and saves the settings.
     * @return null when done, else what was wrong
     */
    protected abstract String perform(String action, HttpServletRequest request, InstanceConfig config);

    /**
     * Saves config; when it is the configuration the engine runs, the engine reloads it at once
     * and its pools are rebuilt, as SmithServlet does on a reload.
     */
    protected static void save(InstanceConfig config) {
        config.save();
        InstanceConfig running = ApplicationServices.getInstanceConfig();
        if (running.getConfigFile().equals(config.getConfigFile()) && running.checkForUpdate())
            ApplicationServices.getDbManager().invalidateAllDataSources();
    }

    /**
     * The trimmed parameter, "" when absent.
     */
    protected static String param(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null ? "" : value.trim();
    }

    /**
     * True for "", which stands for the default, and for a whole number from 0 up.
     */
    protected static boolean isCount(String value) {
        return value.matches("[0-9]{0,9}");
    }
}
