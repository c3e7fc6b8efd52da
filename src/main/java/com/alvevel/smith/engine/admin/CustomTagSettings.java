/*
 * Holds one custom tag directory stored under the key customtag<index>.dir, e.g. index 2 reads and
 * writes customtag2.dir.
 */
package com.alvevel.smith.engine.admin;

import java.util.Properties;

public class CustomTagSettings {
    /**
     * A missing key yields a null directory.
     */
    static CustomTagSettings create(Properties props, int index) {
        String dir = props.getProperty(new StringBuffer("customtag").append(index).append(".dir").toString());
        return new CustomTagSettings(dir);
    }

    private String directory;

    public CustomTagSettings(String dir) {
        this.directory = dir;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Uses the same key pattern as create, so saving and reading with the same index refer to the
     * same entry.
     */
    void saveToProperties(Properties props, int index) {
        props.setProperty(new StringBuffer("customtag").append(index).append(".dir").toString(), directory);
    }
}
