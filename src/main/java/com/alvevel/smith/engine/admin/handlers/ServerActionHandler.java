/*
 * Validates the posted server settings, replaces the configuration's ServerSettings with them and
 * saves.
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.admin.ServerSettings;

import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

/**
 * action=save: freememorylimit (KB), outofmemorypage (a context path) and encoding.
 */
public class ServerActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String limit = param(request, "freememorylimit");
        String page = param(request, "outofmemorypage");
        String encoding = param(request, "encoding");
        // An empty limit passes and becomes 0, which ServerSettings takes as no check.
        if (!isCount(limit))
            return "The free memory limit must be a whole number of KB.";
        if (page.length() > 0 && !page.startsWith("/"))
            return "The out-of-memory page must be a path in the web app starting with /.";
        try {
            // Charset.isSupported throws IllegalCharsetNameException, an IllegalArgumentException,
            // for a malformed name such as one with spaces, so that case gives the same message as
            // an unknown one.
            if (encoding.length() > 0 && !Charset.isSupported(encoding))
                return "Unknown encoding: " + encoding;
        } catch (IllegalArgumentException e) {
            return "Unknown encoding: " + encoding;
        }
        // An empty page becomes null and an empty encoding becomes UTF-8 in ServerSettings.
        config.setServerSettings(new ServerSettings(limit, page, encoding));
        save(config);
        return null;
    }
}
