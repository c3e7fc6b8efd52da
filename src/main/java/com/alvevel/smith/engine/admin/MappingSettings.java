package com.alvevel.smith.engine.admin;

import java.util.Properties;

import jodd.util.StringUtil;

/**
 * Maps a logical path of the web app ("/shop") to a folder ("/srv/shop").
 */
public class MappingSettings {

    static MappingSettings create(Properties props, int index) {
        return new MappingSettings(props.getProperty(new StringBuffer("mapping").append(index).append(".logical").toString()),
            props.getProperty(new StringBuffer("mapping").append(index).append(".directory").toString()));
    }

    private String logicalPath;
    private String directory;

    /**
     * The logical path is kept with a leading and without a trailing '/', the folder with '/'
     * separators and without a trailing '/'.
     */
    public MappingSettings(String logicalPath, String directory) {
        logicalPath = StringUtil.replace(logicalPath.trim(), "\\", "/");
        this.logicalPath = (logicalPath.startsWith("/") ? "" : "/") + trimSlash(logicalPath);
        this.directory = trimSlash(StringUtil.replace(directory.trim(), "\\", "/"));
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") && path.length() > 1 ? trimSlash(path.substring(0, path.length() - 1)) : path;
    }

    public String getLogicalPath() {
        return logicalPath;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Returns the file path of uri under this mapping, or null when uri is not under the logical
     * path (compared without case). For example, "/shop/a.cfm" gives "/srv/shop/a.cfm".
     */
    public String resolve(String uri) {
        int len = logicalPath.length();
        if (uri.regionMatches(true, 0, logicalPath, 0, len) && (uri.length() == len || uri.charAt(len) == '/')) {
            return directory + uri.substring(len);
        }
        return null;
    }

    void saveToProperties(Properties props, int index) {
        props.setProperty(new StringBuffer("mapping").append(index).append(".logical").toString(), logicalPath);
        props.setProperty(new StringBuffer("mapping").append(index).append(".directory").toString(), directory);
    }
}
