/*
 * Records or drops a named configuration with its file path in AdminConfig, then writes the admin
 * configuration through write().
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.AdminConfig;
import com.alvevel.smith.engine.admin.InstanceConfig;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * action=add: a named configuration (name) kept in the smith.config file at path, made on its
 * first save; action=remove: name.
 */
public class ConfigsActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String name = param(request, "name");
        // Both actions need a name; any action other than remove is taken as add.
        if (name.length() == 0)
            return "Enter the name of the configuration.";
        if ("remove".equals(action)) {
            if (!AdminConfig.getAvailableConfigs().containsKey(name))
                return "No configuration named " + name;
            AdminConfig.removeConfig(name);
        } else {
            // The path is made absolute, so a relative one resolves against the working directory
            // before its parent folder is checked and stored.
            File file = new File(param(request, "path")).getAbsoluteFile();
            // Only the parent folder must exist; the file itself may be absent.
            if (param(request, "path").length() == 0 || !file.getParentFile().isDirectory())
                return "Folder not found for the file: " + param(request, "path");
            AdminConfig.setConfig(name, file.getPath());
        }
        return write();
    }

    /**
     * Writes the admin configuration; returns null, or the failure.
     */
    static String write() {
        try {
            AdminConfig.writePropertiesToFile();
            return null;
        } catch (IOException e) {
            return "The admin configuration could not be written: " + e.getMessage();
        }
    }
}
