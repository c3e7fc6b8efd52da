/*
 * Holds one database source read from and written to properties under db<index>.* keys, e.g.
 * db1.url. The constructor takes every value as a string, lowercases the name and turns the
 * numeric values into ints, with defaults for empty input; the getters then apply a second range
 * check, and saveToProperties writes the stored values back under the same keys.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Properties;

public class DBSourceSettings {

    /**
     * Fallbacks used both when a numeric property is empty and when a stored value is out of range
     * in the getters.
     */
    public static final int DEFAULT_MAX_POOL_SIZE = 20;
    public static final int DEFAULT_CHECKOUT_TIMEOUT = 1000;
    public static final int DEFAULT_IDLE_TIMEOUT = 1800;
    public static final int DEFAULT_CHECK_FOR_IDLE_CONN = 60;

    /**
     * Each value comes from the key db<index>.<field> with a lowercase field part, e.g.
     * db3.driverclass; a missing key gives null.
     */
    static DBSourceSettings create(Properties props, int index) {
        String dsName = props.getProperty(new StringBuffer("db").append(index).append(".name").toString());
        return new DBSourceSettings(dsName,
                props.getProperty(new StringBuffer("db").append(index).append(".url").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".driverclass").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".username").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".password").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".keepconn").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".maxpoolsize").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".checkouttimeout").toString()),
                props.getProperty(new StringBuffer("db").append(index).append(".idletimeout").toString()));
    }

    private String name;
    private String url;
    private String driverClass;
    private String username;
    private String password;

    private int maxPoolSize;
    private int checkoutTimeout;
    private int idleTimeout;
    private boolean keepConnectionDuringRequest = true;

    public DBSourceSettings(String name, String url, String driverClass,
            String username, String password, String keepconn, String maxPoolSize,
            String checkoutTimeout, String idleTimeout) {

        // The name must not be null, since it is lowercased; lowercasing makes names such as MyDB
        // and mydb equal.
        this.name = name.toLowerCase();
        this.url = url;
        this.driverClass = driverClass;
        this.username = username;
        this.password = password;
        this.keepConnectionDuringRequest = SmCast._booleanValue(keepconn);
        // Empty strings take the defaults, e.g. an empty maxpoolsize gives 20; any other text is
        // converted by SmCast._intValue.
        this.maxPoolSize = (SmithDecision.isEmpty(maxPoolSize) ? DEFAULT_MAX_POOL_SIZE : SmCast._intValue(maxPoolSize));
        this.checkoutTimeout = (SmithDecision.isEmpty(checkoutTimeout) ? DEFAULT_CHECKOUT_TIMEOUT : SmCast._intValue(checkoutTimeout));
        this.idleTimeout = (SmithDecision.isEmpty(idleTimeout) ? DEFAULT_IDLE_TIMEOUT : SmCast._intValue(idleTimeout));
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean keepConnectionDuringRequest() {
        return keepConnectionDuringRequest;
    }

    public int getMaxPoolSize() {
        // A stored 0 or negative size reports 20, while the timeouts below accept 0 and fall back
        // only when negative, e.g. a checkoutTimeout of -5 reports 1000.
        return maxPoolSize <= 0 ? DEFAULT_MAX_POOL_SIZE : maxPoolSize;
    }

    public int getCheckoutTimeout() {
        return checkoutTimeout < 0 ? DEFAULT_CHECKOUT_TIMEOUT : checkoutTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout < 0 ? DEFAULT_IDLE_TIMEOUT : idleTimeout;
    }

    /**
     * Fixed at 60; it has no property key and is never saved.
     */
    public int getIdleCheckInterval() {
        return DEFAULT_CHECK_FOR_IDLE_CONN;
    }


    /**
     * Writes the stored fields, not the getter results, so a stored maxPoolSize of 0 is saved as 0
     * and again reported as 20 after reloading.
     */
    void saveToProperties(Properties props, int index) {
        props.setProperty(new StringBuffer("db").append(index).append(".name").toString(), name);
        props.setProperty(new StringBuffer("db").append(index).append(".url").toString(), SmCast._stringValue(url));
        props.setProperty(new StringBuffer("db").append(index).append(".driverclass").toString(), SmCast._stringValue(driverClass));
        props.setProperty(new StringBuffer("db").append(index).append(".username").toString(), SmCast._stringValue(username));
        props.setProperty(new StringBuffer("db").append(index).append(".password").toString(), SmCast._stringValue(password));
        props.setProperty(new StringBuffer("db").append(index).append(".keepconn").toString(), SmCast._stringValue(keepConnectionDuringRequest));
        props.setProperty(new StringBuffer("db").append(index).append(".maxpoolsize").toString(), SmCast._stringValue(maxPoolSize));
        props.setProperty(new StringBuffer("db").append(index).append(".checkouttimeout").toString(), SmCast._stringValue(checkoutTimeout));
        props.setProperty(new StringBuffer("db").append(index).append(".idletimeout").toString(), SmCast._stringValue(idleTimeout));
    }
}
