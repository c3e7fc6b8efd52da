/*
 * Validates the posted mail settings, replaces the configuration's MailSettings with them and
 * saves.
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.admin.MailSettings;

import javax.servlet.http.HttpServletRequest;

/**
 * action=save: server, port, username, password and timeout (seconds) of the mail server.
 */
public class MailActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String port = param(request, "port");
        String timeout = param(request, "timeout");
        // Empty fields pass here and become the defaults of 25 and 60 in MailSettings.
        if (!isCount(port) || !isCount(timeout))
            return "The port and the timeout must be whole numbers.";
        // The password is passed untrimmed, and null when absent.
        config.setMailSettings(new MailSettings(param(request, "server"), port,
            param(request, "username"), request.getParameter("password"), timeout));
        save(config);
        return null;
    }
}
