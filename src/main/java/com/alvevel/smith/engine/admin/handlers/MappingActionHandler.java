/*
 * Adds, replaces or removes a logical path mapping and saves the configuration.
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.admin.MappingSettings;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * action=add: logical (a path such as /shop) and directory (an existing folder);
 * action=remove: logical.
 */
public class MappingActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String logical = param(request, "logical");
        if ("remove".equals(action)) {
            if (!config.removeMapping(logical))
                return "No mapping for " + logical;
        } else {
            String directory = param(request, "directory");
            MappingSettings mapping = new MappingSettings(logical, directory);
            // An empty or all-slash logical path normalizes to "/", so "" and "//" are both
            // refused here.
            if ("/".equals(mapping.getLogicalPath()))
                return "Enter the logical path of a folder below the root, such as /shop.";
            // The folder is checked as typed, while the stored one has its backslashes turned to
            // '/' and its trailing slashes removed.
            if (directory.length() == 0 || !new File(directory).isDirectory())
                return "Folder not found: " + directory;
            // An existing mapping with the same logical path, in any case, is replaced in place.
            config.setMapping(mapping);
        }
        save(config);
        return null;
    }
}
