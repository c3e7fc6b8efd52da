/*
 * Holds the debug output switches (a master debug flag, a collapsed-view flag, one flag per
 * variable scope, and flags for queries, stored procedures, caching, script details and
 * exceptions) plus a list of IP addresses. create builds an instance from debug.* properties and
 * saveToProperties writes the same keys back, so the two must keep matching key names. Setters and
 * IP-list changes are synchronized on the instance; the getters read fields directly.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.util.SmCast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DebugSettings {

    static DebugSettings create(Properties props) {
        // Arguments are positional and must follow the constructor's parameter order; a missing
        // key is passed to SmCast._booleanValue as null.
        DebugSettings debugSettings = new DebugSettings(
                SmCast._booleanValue(props.getProperty("debug")),
                SmCast._booleanValue(props.getProperty("debug.collapsed")),
                SmCast._booleanValue(props.getProperty("debug.application")),
                SmCast._booleanValue(props.getProperty("debug.cookie")),
                SmCast._booleanValue(props.getProperty("debug.server")),
                SmCast._booleanValue(props.getProperty("debug.cgi")),
                SmCast._booleanValue(props.getProperty("debug.form")),
                SmCast._booleanValue(props.getProperty("debug.session")),
                SmCast._booleanValue(props.getProperty("debug.client")),
                SmCast._booleanValue(props.getProperty("debug.request")),
                SmCast._booleanValue(props.getProperty("debug.url")),
                SmCast._booleanValue(props.getProperty("debug.queries")),
                SmCast._booleanValue(props.getProperty("debug.storedprocs")),
                SmCast._booleanValue(props.getProperty("debug.caching")),
                SmCast._booleanValue(props.getProperty("debug.details")),
                SmCast._booleanValue(props.getProperty("debug.exceptions")));
        // IPs are read as debug.ip1, debug.ip2 and onward until the first missing index, so a gap
        // ends the list; addIP drops empty and repeated entries.
        int ipIndex = 1;
        while (props.containsKey(new StringBuffer("debug.ip").append(ipIndex).toString())) {
            debugSettings.addIP(props.getProperty(new StringBuffer("debug.ip").append(ipIndex).toString()));
            ipIndex++;
        }
        return debugSettings;
    }

    /**
     * Some property keys differ from the field names: debug.storedprocs for isStoredProcedures,
     * debug.details for isScriptDetails and debug.exceptions for isExceptionSummery.
     */
    private boolean isDebug;
    private boolean isCollapsed;
    private boolean isApplicationScope;
    private boolean isCookieScope;
    private boolean isServerScope;
    private boolean isCgiScope;
    private boolean isFormScope;
    private boolean isSessionScope;
    private boolean isClientScope;
    private boolean isRequestScope;
    private boolean isUrlScope;
    private boolean isQueries;
    private boolean isStoredProcedures;
    private boolean isCachingInfo;
    private boolean isScriptDetails;
    private boolean isExceptionSummery;
    /**
     * Kept in insertion order; addIP keeps out duplicates and empty strings, and saving renumbers
     * from 1 in this order.
     */
    private List ips = new ArrayList();

    /**
     * The IP list starts empty; create fills it after construction.
     */
    public DebugSettings(boolean debug, boolean collapsed,
            boolean applicationScope, boolean cookieScope, boolean serverScope,
            boolean cgiScope, boolean formScope, boolean sessionScope,
            boolean clientScope, boolean requestScope, boolean urlScope,
            boolean queries, boolean storedProcedures, boolean cachingInfo,
            boolean scriptDetails, boolean exceptions) {
        this.isDebug = debug;
        this.isCollapsed = collapsed;
        this.isApplicationScope = applicationScope;
        this.isCookieScope = cookieScope;
        this.isServerScope = serverScope;
        this.isCgiScope = cgiScope;
        this.isFormScope = formScope;
        this.isSessionScope = sessionScope;
        this.isClientScope = clientScope;
        this.isRequestScope = requestScope;
        this.isUrlScope = urlScope;
        this.isQueries = queries;
        this.isStoredProcedures = storedProcedures;
        this.isCachingInfo = cachingInfo;
        this.isScriptDetails = scriptDetails;
        this.isExceptionSummery = exceptions;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public boolean isApplicationScope() {
        return isApplicationScope;
    }

    public boolean isCookieScope() {
        return isCookieScope;
    }

    public boolean isServerScope() {
        return isServerScope;
    }

    public boolean isCgiScope() {
        return isCgiScope;
    }

    public boolean isFormScope() {
        return isFormScope;
    }

    public boolean isSessionScope() {
        return isSessionScope;
    }

    public boolean isClientScope() {
        return isClientScope;
    }

    public boolean isRequestScope() {
        return isRequestScope;
    }

    public boolean isUrlScope() {
        return isUrlScope;
    }

    public boolean isCachingInfo() {
        return isCachingInfo;
    }

    public boolean isQueries() {
        return isQueries;
    }

    public boolean isStoredProcedures() {
        return isStoredProcedures;
    }

    public boolean isScriptDetails() {
        return isScriptDetails;
    }

    public boolean isExceptionSummery() {
        return isExceptionSummery;
    }

    /**
     * Each setter only assigns its field while holding the instance lock; nothing reaches a
     * properties object until saveToProperties runs.
     */
    public synchronized void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public synchronized void setCollapsed(boolean collapsed) {
        this.isCollapsed = collapsed;
    }

    public synchronized void setApplicationScope(boolean applicationScope) {
        this.isApplicationScope = applicationScope;
    }

    public synchronized void setCookieScope(boolean cookieScope) {
        this.isCookieScope = cookieScope;
    }

    public synchronized void setServerScope(boolean serverScope) {
        this.isServerScope = serverScope;
    }

    public synchronized void setCgiScope(boolean cgiScope) {
        this.isCgiScope = cgiScope;
    }

    public synchronized void setFormScope(boolean formScope) {
        this.isFormScope = formScope;
    }

    public synchronized void setSessionScope(boolean sessionScope) {
        this.isSessionScope = sessionScope;
    }

    public synchronized void setClientScope(boolean clientScope) {
        this.isClientScope = clientScope;
    }

    public synchronized void setRequestScope(boolean requestScope) {
        this.isRequestScope = requestScope;
    }

    public synchronized void setUrlScope(boolean urlScope) {
        this.isUrlScope = urlScope;
    }

    public synchronized void setCachingInfo(boolean isCachingInfo) {
        this.isCachingInfo = isCachingInfo;
    }

    public synchronized void setScriptDetails(boolean isScriptDetails) {
        this.isScriptDetails = isScriptDetails;
    }

    public synchronized void setExceptionSummery(boolean isExceptionSummery) {
        this.isExceptionSummery = isExceptionSummery;
    }

    public synchronized void setQueries(boolean isQueries) {
        this.isQueries = isQueries;
    }

    public synchronized void setStoredProcedures(boolean isStoredProcedures) {
        this.isStoredProcedures = isStoredProcedures;
    }

    /**
     * Returns the live list, not a copy, so callers that change it bypass the checks in addIP and
     * the instance lock.
     */
    public List getIps() {
        return ips;
    }

    public synchronized void addIP(String ip) {
        if (ip != null && !"".equals(ip) && !containsIP(ip)) {
            ips.add(ip);
        }
    }

    public synchronized void removeIP(String ip) {
        // Removes only the first equal entry, which in a list filled through addIP is the only
        // one; an address not in the list is ignored.
        int index = ips.indexOf(ip);
        if (index >= 0) {
            ips.remove(index);
        }
    }

    public boolean containsIP(String ip) {
        // indexOf compares with String.equals, so the match is exact and case-sensitive.
        if (ips.indexOf(ip) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    void saveToProperties(Properties props) {
        // Each flag is written as text from SmCast._stringValue under the key create reads it
        // from.
        props.setProperty("debug", SmCast._stringValue(isDebug));
        props.setProperty("debug.collapsed", SmCast._stringValue(isCollapsed));
        props.setProperty("debug.application", SmCast._stringValue(isApplicationScope));
        props.setProperty("debug.cookie", SmCast._stringValue(isCookieScope));
        props.setProperty("debug.server", SmCast._stringValue(isServerScope));
        props.setProperty("debug.cgi", SmCast._stringValue(isCgiScope));
        props.setProperty("debug.form", SmCast._stringValue(isFormScope));
        props.setProperty("debug.session", SmCast._stringValue(isSessionScope));
        props.setProperty("debug.client", SmCast._stringValue(isClientScope));
        props.setProperty("debug.request", SmCast._stringValue(isRequestScope));
        props.setProperty("debug.url", SmCast._stringValue(isUrlScope));
        props.setProperty("debug.queries", SmCast._stringValue(isQueries));
        props.setProperty("debug.storedprocs", SmCast._stringValue(isStoredProcedures));
        props.setProperty("debug.caching", SmCast._stringValue(isCachingInfo));
        props.setProperty("debug.details", SmCast._stringValue(isScriptDetails));
        props.setProperty("debug.exceptions", SmCast._stringValue(isExceptionSummery));
        List debugIps = getIps();
        // Renumbers IPs from 1 in list order, e.g. a list of a and b becomes debug.ip1=a and
        // debug.ip2=b, matching the gap-free numbering create expects.
        for (int i = 0; i < debugIps.size(); i++) {
            String ip = (String) debugIps.get(i);
            props.setProperty(new StringBuffer("debug.ip").append(i + 1).toString(), ip);
        }
    }

}
