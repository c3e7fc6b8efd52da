package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Properties;

public class ServerSettings {

    public static final String DEFAULT_ENCODING = "UTF-8";

    static ServerSettings create(Properties props) {
        return new ServerSettings(props.getProperty("server.freememorylimit"),
            props.getProperty("server.outofmemorypage"),
            props.getProperty("server.encoding"));
    }

    private int freeMemoryLimit;
    private String outOfMemoryPage;
    private String encoding;

    /**
     * An empty limit means 0 (no check), an empty page means the internal out-of-memory page and
     * an empty encoding means DEFAULT_ENCODING.
     */
    public ServerSettings(String freeMemoryLimit, String outOfMemoryPage, String encoding) {
        this.freeMemoryLimit = SmithDecision.isEmpty(freeMemoryLimit) ? 0 : SmCast._intValue(freeMemoryLimit);
        this.outOfMemoryPage = SmithDecision.isEmpty(outOfMemoryPage) ? null : outOfMemoryPage.trim();
        this.encoding = SmithDecision.isEmpty(encoding) ? DEFAULT_ENCODING : encoding.trim();
    }

    /**
     * In kilobytes; requests are sent to the out-of-memory page while less memory is free.
     */
    public int getFreeMemoryLimit() {
        return freeMemoryLimit;
    }

    /**
     * A context path such as "/busy.html", or null for the internal page.
     */
    public String getOutOfMemoryPage() {
        return outOfMemoryPage;
    }

    public String getEncoding() {
        return encoding;
    }

    void saveToProperties(Properties props) {
        props.setProperty("server.freememorylimit", SmCast._stringValue(freeMemoryLimit));
        if (outOfMemoryPage != null)
            props.setProperty("server.outofmemorypage", outOfMemoryPage);
        props.setProperty("server.encoding", encoding);
    }
}
