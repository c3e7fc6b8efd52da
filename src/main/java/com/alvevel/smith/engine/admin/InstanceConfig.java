/*
 * Holds the settings read from one smith.config properties file: compile, debug, server and mail
 * settings plus numbered lists of data sources, custom tag folders and mappings. load() builds
 * every field from the file, and checkForUpdate() calls it again when the file's modification time
 * has moved. The add, set and remove methods edit the lists in place, and save() writes everything
 * back. The methods that change or reload state are synchronized on the instance.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jodd.util.PropertiesUtil;

/**
 * The settings of one smith.config file. A missing file gives the defaults; save() writes the
 * file, and checkForUpdate() reloads it once it has changed on disk.
 */
public class InstanceConfig {

    private String configFile;
    /**
     * Modification time seen at the last load; File.lastModified() gives 0 for a missing file, so
     * a file that stays missing is never reloaded.
     */
    private long lastModified;
    private CompileSettings compileSettings;
    private DebugSettings debugSettings;
    private ServerSettings serverSettings;
    private MailSettings mailSettings;
    private List dbSources;
    private List customTags;
    private List mappings;

    public InstanceConfig(String configFile) {
        this.configFile = configFile;
        // The file is read at once; a missing file loads nothing, and each create method works
        // from empty properties.
        load();
    }

    private synchronized void load() {
        File file = new File(configFile);
        // The time is taken before reading, so a write that lands during the load leaves the file
        // newer than the stored time, and the next checkForUpdate() reloads it.
        lastModified = file.lastModified();
        Properties props = new Properties();
        try {
            if (file.exists())
                PropertiesUtil.loadFromFile(props, file);
        } catch (IOException e) {
            // An unreadable file stops the load before any settings field is replaced.
            throw new ApplicationException(new ErrMsg("error.misc.io_exception", e));
        }
        compileSettings = CompileSettings.create(props);
        debugSettings = DebugSettings.create(props);
        serverSettings = ServerSettings.create(props);
        mailSettings = MailSettings.create(props);
        List list = new ArrayList();
        // Numbering stops at the first missing name key: with db1, db2 and db4 in the file, only
        // two data sources are loaded and db4 is ignored.
        for (int i = 1; props.containsKey("db" + i + ".name"); i++)
            list.add(DBSourceSettings.create(props, i));
        // Each list is built fresh and then assigned, so a reload drops edits made to the old
        // lists.
        dbSources = list;
        list = new ArrayList();
        for (int i = 1; props.containsKey("customtag" + i + ".dir"); i++)
            list.add(CustomTagSettings.create(props, i));
        customTags = list;
        list = new ArrayList();
        for (int i = 1; props.containsKey("mapping" + i + ".logical"); i++)
            list.add(MappingSettings.create(props, i));
        mappings = list;
    }

    /**
     * Reloads the file when its modification time differs from the one loaded.
     * @return true when the settings were reloaded
     */
    public synchronized boolean checkForUpdate() {
        // Any difference counts, including an older time such as that of a restored backup.
        if (new File(configFile).lastModified() == lastModified)
            return false;
        load();
        return true;
    }

    public synchronized void save() {
        Properties props = new Properties();
        compileSettings.saveToProperties(props);
        debugSettings.saveToProperties(props);
        serverSettings.saveToProperties(props);
        mailSettings.saveToProperties(props);
        // props starts empty and every list is written with numbers from 1 up, so removed entries
        // leave no keys and gaps close; lastModified is left as it was, so the next
        // checkForUpdate() compares against the last load, not this write.
        for (int i = 0; i < dbSources.size(); i++)
            ((DBSourceSettings) dbSources.get(i)).saveToProperties(props, i + 1);
        for (int i = 0; i < customTags.size(); i++)
            ((CustomTagSettings) customTags.get(i)).saveToProperties(props, i + 1);
        for (int i = 0; i < mappings.size(); i++)
            ((MappingSettings) mappings.get(i)).saveToProperties(props, i + 1);
        try {
            PropertiesUtil.writeToFile(props, configFile);
        } catch (IOException e) {
            throw new ApplicationException(new ErrMsg("error.misc.io_exception", e));
        }
    }

    public String getConfigFile() {
        return configFile;
    }

    public CompileSettings getCompileSettings() {
        return compileSettings;
    }

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    /**
     * Replaces the settings in memory only; save() puts them in the file.
     */
    public void setServerSettings(ServerSettings serverSettings) {
        this.serverSettings = serverSettings;
    }

    public MailSettings getMailSettings() {
        return mailSettings;
    }

    public void setMailSettings(MailSettings mailSettings) {
        this.mailSettings = mailSettings;
    }

    /**
     * The live list, not a copy: changes made through it are written by the next save().
     */
    public List getDBSources() {
        return dbSources;
    }

    private int indexOfDBSource(String name) {
        for (int i = 0; i < dbSources.size(); i++) {
            if (((DBSourceSettings) dbSources.get(i)).getName().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    /**
     * The data source of that name, in any case; an unknown name throws a DatabaseException.
     */
    public DBSourceSettings getDBSource(String name) {
        int index = indexOfDBSource(name);
        if (index < 0)
            throw new DatabaseException(new ErrMsg("error.db.datasource_not_found", name));
        return (DBSourceSettings) dbSources.get(index);
    }

    /**
     * Replaces the data source of the same name, or adds it.
     */
    public synchronized void setDBSource(DBSourceSettings dbSource) {
        // A replaced source keeps its place, so its number in the saved file stays the same; a new
        // one goes last.
        int index = indexOfDBSource(dbSource.getName());
        if (index < 0)
            dbSources.add(dbSource);
        else
            dbSources.set(index, dbSource);
    }

    public synchronized boolean removeDBSource(String name) {
        int index = indexOfDBSource(name);
        if (index >= 0)
            dbSources.remove(index);
        return index >= 0;
    }

    /**
     * The CustomTagSettings of the custom tag folders, in search order.
     */
    public List getCustomTags() {
        return customTags;
    }

    /**
     * Exact, case-sensitive match on the stored folder string, unlike the name and path lookups.
     */
    private int indexOfCustomTag(String dir) {
        for (int i = 0; i < customTags.size(); i++) {
            if (((CustomTagSettings) customTags.get(i)).getDirectory().equals(dir))
                return i;
        }
        return -1;
    }

    public synchronized boolean addCustomTag(String dir) {
        if (indexOfCustomTag(dir) >= 0)
            return false;
        customTags.add(new CustomTagSettings(dir));
        return true;
    }

    public synchronized boolean removeCustomTag(String dir) {
        int index = indexOfCustomTag(dir);
        if (index >= 0)
            customTags.remove(index);
        return index >= 0;
    }

    /**
     * The MappingSettings, in the order they were added.
     */
    public List getMappings() {
        return mappings;
    }

    private int indexOfMapping(String logicalPath) {
        for (int i = 0; i < mappings.size(); i++) {
            if (((MappingSettings) mappings.get(i)).getLogicalPath().equalsIgnoreCase(logicalPath))
                return i;
        }
        return -1;
    }

    /**
     * Replaces the mapping of the same logical path, or adds it.
     */
    public synchronized void setMapping(MappingSettings mapping) {
        // The key is the logical path as the MappingSettings constructor normalized it, so stored
        // paths and this lookup use one form.
        int index = indexOfMapping(mapping.getLogicalPath());
        if (index < 0)
            mappings.add(mapping);
        else
            mappings.set(index, mapping);
    }

    public synchronized boolean removeMapping(String logicalPath) {
        // The argument is normalized through the MappingSettings constructor first, so "shop/"
        // becomes "/shop" and finds the stored entry; the empty folder only fills the second
        // parameter.
        int index = indexOfMapping(new MappingSettings(logicalPath, "").getLogicalPath());
        if (index >= 0)
            mappings.remove(index);
        return index >= 0;
    }
}
