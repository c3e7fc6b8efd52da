package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.AdminConfig;
import com.alvevel.smith.engine.admin.InstanceConfig;

import javax.servlet.http.HttpServletRequest;

/**
 * action=save: sets the console password to password (repeated in confirm) when current is the
 * password in use (empty while none is set).
 */
public class PasswordActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String password = request.getParameter("password");
        if (!AdminConfig.checkPassword(request.getParameter("current")))
            return "The current password is wrong.";
        if (password == null || password.length() == 0)
            return "Enter the new password.";
        if (!password.equals(request.getParameter("confirm")))
            return "The new password and its confirmation differ.";
        AdminConfig.setPassword(password);
        return ConfigsActionHandler.write();
    }
}
