package com.alvevel.smith.engine.servlets;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.admin.MappingSettings;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.db.DbManager;

import java.util.List;

import javax.servlet.ServletContext;

import jodd.util.StringUtil;

/**
 * The engine's services, built once by Admin.init: the configuration it runs, its data sources
 * and the paths of the web app.
 */
public class ApplicationServices {

    private static String root;
    private static String defaultCustomTagFolder;
    private static InstanceConfig instanceConfig;
    private static DbManager dbManager;

    /**
     * An empty configFile means the default smith.config under WEB-INF/_smithwork.
     */
    public static void createApplicationServices(ServletContext servletContext, String configFile) {
        root = folderPath(servletContext.getRealPath("/"));
        defaultCustomTagFolder = folderPath(servletContext.getRealPath("WEB-INF")) + "customtags/";
        instanceConfig = new InstanceConfig(SmithDecision.isEmpty(configFile) ? SmithResources.getDefaultConfigFilePath() : configFile);
        dbManager = new DbManager();
    }

    private static String folderPath(String path) {
        path = StringUtil.replace(path, "\\", "/");
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The web app's folder, with '/' separators and a trailing '/'.
     */
    public static String getRoot() {
        return root;
    }

    /**
     * The file path of a context URI such as "/a/b.cfm". The longest mapping whose logical path
     * holds the URI applies; otherwise the URI is taken under the root.
     */
    public static String getRealPath(String uri) {
        String result = null;
        int longest = -1;
        List mappings = instanceConfig.getMappings();
        for (int i = 0; i < mappings.size(); i++) {
            MappingSettings mapping = (MappingSettings) mappings.get(i);
            String path = mapping.resolve(uri);
            if (path != null && mapping.getLogicalPath().length() > longest) {
                result = path;
                longest = mapping.getLogicalPath().length();
            }
        }
        return result != null ? result : root + (uri.startsWith("/") ? uri.substring(1) : uri);
    }

    public static InstanceConfig getInstanceConfig() {
        return instanceConfig;
    }

    public static DbManager getDbManager() {
        return dbManager;
    }

    /**
     * The encoding of text read from the databases (server settings).
     */
    public static String getPreferedEncoding() {
        return instanceConfig.getServerSettings().getEncoding();
    }

    /**
     * WEB-INF/customtags/ of the web app, searched for custom tags before the configured folders.
     */
    public static String getDefaultCustomTagFolder() {
        return defaultCustomTagFolder;
    }
}
