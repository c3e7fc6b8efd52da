/*
 * Keeps the admin-level map of named instance configurations (name to config file path) and the
 * encrypted admin password in one static instance, loaded from an encrypted properties file when
 * the class initializes. The static methods read and change that shared state;
 * writePropertiesToFile saves it through ConfigProtector and then reloads it. getInstanceConfig
 * turns a configuration name into an InstanceConfig, falling back to the running application's own
 * config file.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.cfutil.crypt.SmithEncriptor;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import jodd.util.StringUtil;

public class AdminConfig {

    private static final String ENCRYPTION_KEY = "ADMIN_KEY_PLACEHOLDER";
    /**
     * Must stay above the static block, since Java runs static initializers in textual order and
     * readPropertiesFromFile writes into this instance.
     */
    private static AdminConfig _instance = new AdminConfig();

    private Map smithConfigs = new TreeMap();
    private String encryptedPassword;

    static {
        try {
            // A missing file leaves an empty Properties, so the class starts with no configs and
            // no password; a read failure makes class initialization fail.
            readPropertiesFromFile();
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

    private static synchronized void readPropertiesFromFile() throws IOException {
        String filePath = SmithResources.getSmithAdminConfigFilePath();
        Properties props = new Properties();
        File configFile = new File(filePath);
        if (configFile.exists()) {
            props = ConfigProtector.readProperties(configFile);
        }

        // Entries are numbered from 1 and read until the first missing configN.name, so a gap ends
        // the list: with config1 and config3 present, only config1 is loaded.
        int i = 1;
        while (props.containsKey(new StringBuffer("config").append(i).append(".name").toString())) {
            String configName = props.getProperty(new StringBuffer("config").append(i).append(".name").toString());
            String configPath = props.getProperty(new StringBuffer("config").append(i).append(".path").toString());
            _instance.smithConfigs.put(configName, configPath);
            i++;
        }
        _instance.encryptedPassword = props.getProperty("password");
    }

    public static synchronized void writePropertiesToFile() throws IOException {
        String filePath = SmithResources.getSmithAdminConfigFilePath();
        Properties props = new Properties();
        int i = 1;
        // The TreeMap yields names in sorted order, so entries are renumbered from 1 by name, e.g.
        // beta and alpha become config1.name=alpha and config2.name=beta.
        for (Iterator it = _instance.smithConfigs.keySet().iterator(); it.hasNext();) {
            String currName = (String) it.next();
            String currPath = (String) _instance.smithConfigs.get(currName);
            props.setProperty(new StringBuffer("config").append(i).append(".name").toString(), currName);
            props.setProperty(new StringBuffer("config").append(i).append(".path").toString(), currPath);
            i++;
        }

        // With no password set the key is left out, so the next read gives null and checkPassword
        // accepts an empty password.
        if (_instance.encryptedPassword != null) {
            props.setProperty("password", _instance.encryptedPassword);
        }

        ConfigProtector.writeProperties(props, new File(filePath));

        readPropertiesFromFile();
    }

    public static InstanceConfig getInstanceConfig(String configName) {
        String configFilename;
        // A null or empty name selects the running application's config file; any other name is
        // looked up in the map, and an unknown name gives a null filename.
        if (configName == null || "".equals(configName))
            configFilename = ApplicationServices.getInstanceConfig().getConfigFile();
        else
            configFilename = (String) getAvailableConfigs().get(configName);
        return new InstanceConfig(configFilename);
    }

    public static Map getAvailableConfigs() {
        return _instance.smithConfigs;
    }

    public static synchronized void setConfig(String name, String path) {
        // Backslashes become forward slashes, e.g. dir\sub\x.cfg is stored as dir/sub/x.cfg; an
        // existing name is overwritten.
        path = StringUtil.replace(path, "\\", "/");
        _instance.smithConfigs.put(name, path);
    }

    public static synchronized void removeConfig(String name) {
        _instance.smithConfigs.remove(name);
    }


    public static synchronized void setPassword(String password) {
        _instance.encryptedPassword = SmithEncriptor.Encrypt(password, ENCRYPTION_KEY, "CFMX_COMPAT", "Base64", null, 0);
    }

    public static boolean checkPassword(String password) {

        // An empty or null password passes only when no password has been set.
        if (password == null || "".equals(password)) {
            //if password eq. empty
            //return true if pass is not required
            if (_instance.encryptedPassword == null) {
                return true;
            } else {
                return false;
            }
        } else {
            //if password not empty
            String passwordEncrypted = SmithEncriptor.Encrypt(password, ENCRYPTION_KEY, "CFMX_COMPAT", "Base64", null, 0);
            // The candidate is encrypted with the same key and arguments as setPassword and
            // compared with the stored text.
            return passwordEncrypted.equals(_instance.encryptedPassword);
        }
    }

}
