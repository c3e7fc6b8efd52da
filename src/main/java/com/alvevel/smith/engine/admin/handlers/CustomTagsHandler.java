/*
 * Adds or removes a custom tag folder in the configuration and saves it; a folder must exist to be
 * added but not to be removed.
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.InstanceConfig;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * action=add / remove: the custom tag folder in dir.
 */
public class CustomTagsHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String dir = param(request, "dir");
        if ("remove".equals(action)) {
            if (!config.removeCustomTag(dir))
                return "The folder is not listed: " + dir;
        } else {
            if (dir.length() == 0 || !new File(dir).isDirectory())
                return "Folder not found: " + dir;
            // Listed folders compare exactly, so a spelling with different case is added again.
            if (!config.addCustomTag(dir))
                return "The folder is already listed: " + dir;
        }
        save(config);
        return null;
    }
}
