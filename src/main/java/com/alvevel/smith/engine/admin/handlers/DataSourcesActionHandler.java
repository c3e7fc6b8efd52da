/*
 * Checks the form of one data source, then stores it in the configuration or deletes it by name,
 * and after that saves and closes every open pool.
 */
package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.DBSourceSettings;
import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import javax.servlet.http.HttpServletRequest;

/**
 * action=save: adds the data source, or replaces the one of the same name (name, url, driverclass,
 * username, password, keepconn, maxpoolsize, checkouttimeout, idletimeout); action=delete: name.
 * Either way the open pools are closed, so they are rebuilt with the new settings.
 */
public class DataSourcesActionHandler extends AbstractActionHandler {

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String name = param(request, "name");
        if (name.length() == 0)
            return "Enter the name of the data source.";
        if ("delete".equals(action)) {
            if (!config.removeDBSource(name))
                return "No data source named " + name;
        } else {
            String url = param(request, "url");
            String driver = param(request, "driverclass");
            String maxPool = param(request, "maxpoolsize");
            String checkout = param(request, "checkouttimeout");
            String idle = param(request, "idletimeout");
            if (url.length() == 0 || driver.length() == 0)
                return "Enter the JDBC URL and the driver class.";
            // Empty values pass isCount and stand for the defaults; anything but up to nine digits
            // is refused.
            if (!isCount(maxPool) || !isCount(checkout) || !isCount(idle))
                return "The pool size and the timeouts must be whole numbers.";
            try {
                // Passing false loads the driver class without running its static initializer,
                // which only proves that the context class loader can reach it.
                Class.forName(driver, false, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
                return "Driver class not found: " + driver;
            }
            // The password is read raw, so it keeps its spaces and is null when absent; keepconn
            // is a checkbox, so its presence gives "true" and its absence "false".
            config.setDBSource(new DBSourceSettings(name, url, driver, param(request, "username"),
                request.getParameter("password"), String.valueOf(request.getParameter("keepconn") != null), maxPool, checkout, idle));
        }
        save(config);
        // save() closes the pools only when config is the running configuration and it reloaded;
        // this call closes them in every case.
        ApplicationServices.getDbManager().invalidateAllDataSources();
        return null;
    }
}
