/*
 * Holds the mail server settings, built from the mail.* properties by create() and written back by
 * saveToProperties(); empty port and timeout values take the defaults of 25 and 60 seconds.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Properties;

/**
 * The mail server cfmail uses when its tag gives none.
 */
public class MailSettings {

    public static final int DEFAULT_PORT = 25;
    public static final int DEFAULT_TIMEOUT = 60;

    /**
     * Each key missing from props is passed on as null.
     */
    static MailSettings create(Properties props) {
        return new MailSettings(props.getProperty("mail.server"),
            props.getProperty("mail.port"),
            props.getProperty("mail.username"),
            props.getProperty("mail.password"),
            props.getProperty("mail.timeout"));
    }

    private String server;
    private int port;
    private String username;
    private String password;
    private int timeout;

    public MailSettings(String server, String port, String username, String password, String timeout) {
        // Only the host name is trimmed; username and password keep their spaces.
        this.server = SmCast._stringValue(server).trim();
        // An empty port string gives DEFAULT_PORT; any other text goes through SmCast._intValue,
        // so "587" gives 587.
        this.port = SmithDecision.isEmpty(port) ? DEFAULT_PORT : SmCast._intValue(port);
        this.username = SmCast._stringValue(username);
        this.password = SmCast._stringValue(password);
        this.timeout = SmithDecision.isEmpty(timeout) ? DEFAULT_TIMEOUT : SmCast._intValue(timeout);
    }

    /**
     * The host name, "" when none is set.
     */
    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * In seconds.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Port and timeout are written as the text of the resolved numbers, so a default that is
     * written once reads back as that explicit number.
     */
    void saveToProperties(Properties props) {
        props.setProperty("mail.server", server);
        props.setProperty("mail.port", SmCast._stringValue(port));
        props.setProperty("mail.username", username);
        props.setProperty("mail.password", password);
        props.setProperty("mail.timeout", SmCast._stringValue(timeout));
    }
}
