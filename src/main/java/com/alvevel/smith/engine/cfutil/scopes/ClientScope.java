/*
 * Builds the client scope from two request cookies and writes it back as two response cookies.
 * create makes one scope per request and stores it as a request attribute, where getFromRequest
 * finds it. The constructor decodes CFCLIENT straight into the scope, then overwrites every global
 * with values derived from CFGLOBALS. storeGlobalsToCookie and storeCustomVarsToCookie add the
 * cookies to the response, so they only take effect if called before the response is committed.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.util.SmCast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Client variables, kept in two cookies of the browser: CFGLOBALS (cfid, cftoken, hitcount,
 * lastvisit, timecreated) and CFCLIENT (the page's variables, as text). Each is
 * "name=value&amp;..." URL-encoded. hitcount counts this request; lastvisit is the previous one.
 */
public class ClientScope extends AbstractScope {
    static final long serialVersionUID = 4418936735425019043L;
    public final static String NAME = "client";

    private static final String GLOBALS_COOKIE = "CFGLOBALS";
    private static final String VARIABLES_COOKIE = "CFCLIENT";
    /**
     * urltoken is listed here so it is never written to CFCLIENT, but storeGlobalsToCookie does
     * not store it either; the constructor rebuilds it from cfid and cftoken on every request.
     */
    private static final List GLOBALS = Arrays.asList(new String[] {"cfid", "cftoken", "urltoken", "hitcount", "lastvisit", "timecreated"});
    /**
     * Cookie lifetime in seconds: 90 days is 7,776,000.
     */
    private static final int COOKIE_MAX_AGE = 90 * 24 * 3600;
    private static final SecureRandom random = new SecureRandom();

    /**
     * Request and response are transient: they belong to one request only and are not serialized
     * with the scope.
     */
    private transient HttpServletRequest request;
    private transient HttpServletResponse response;
    private long timeCreated;

    private ClientScope(HttpServletRequest req, HttpServletResponse res) {
        this.request = req;
        this.response = res;
        CookieScope.decodeInto(this, getCookie(VARIABLES_COOKIE));
        AbstractScope globals = new AbstractScope();
        // CFGLOBALS goes into a separate scope so its values are read only through the puts below,
        // which replace any global names that came from CFCLIENT.
        CookieScope.decodeInto(globals, getCookie(GLOBALS_COOKIE));
        long now = System.currentTimeMillis();
        String cfid = (String) globals.get("cfid");
        String cftoken = (String) globals.get("cftoken");
        // If either id is missing, both are replaced, giving the browser a new identity.
        if (cfid == null || cftoken == null) {
            // nextInt(Integer.MAX_VALUE) is never negative: 0 to 2147483646.
            cfid = String.valueOf(random.nextInt(Integer.MAX_VALUE));
            cftoken = UUID.randomUUID().toString();
        }
        timeCreated = toLong(globals.get("timecreated"), now);
        put("cfid", cfid);
        put("cftoken", cftoken);
        put("urltoken", "CFID=" + cfid + "&CFTOKEN=" + cftoken);
        // A missing or non-numeric count reads as 0, so a first visit gets hitcount 1.
        put("hitcount", new Integer((int) toLong(globals.get("hitcount"), 0) + 1));
        put("lastvisit", new SmithDateTime(toLong(globals.get("lastvisit"), now)));
        put("timecreated", new SmithDateTime(timeCreated));
    }

    /**
     * Long.parseLong(null) throws NumberFormatException, so a missing cookie value also gives
     * defaultValue: "12" gives 12, null or "x" gives defaultValue.
     */
    private static long toLong(Object value, long defaultValue) {
        try {
            return Long.parseLong((String) value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private String getCookie(String name) {
        Cookie[] cookies = request.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (name.equals(cookies[i].getName())) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    /**
     * @return true for the names the engine keeps in CFGLOBALS (cfid, cftoken, ...).
     */
    public static boolean isGlobal(String name) {
        return GLOBALS.contains(name.toLowerCase());
    }

    public static final void create(HttpServletRequest req, HttpServletResponse res) {
        req.setAttribute(ClientScope.NAME, new ClientScope(req, res));
    }

    public static ClientScope getFromRequest(HttpServletRequest req) {
        return (ClientScope) req.getAttribute(ClientScope.NAME);
    }

    public void storeGlobalsToCookie() {
        StringBuffer value = new StringBuffer();
        append(value, "cfid", get("cfid"));
        append(value, "cftoken", get("cftoken"));
        append(value, "hitcount", get("hitcount"));
        // The current time is stored so that the next request reads this request as its lastvisit.
        append(value, "lastvisit", String.valueOf(System.currentTimeMillis()));
        append(value, "timecreated", String.valueOf(timeCreated));
        addCookie(GLOBALS_COOKIE, value.toString());
    }

    public void storeCustomVarsToCookie() {
        StringBuffer value = new StringBuffer();
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!GLOBALS.contains(entry.getKey())) {
                append(value, (String) entry.getKey(), entry.getValue());
            }
        }
        addCookie(VARIABLES_COOKIE, value.toString());
    }

    private static void append(StringBuffer sb, String name, Object value) {
        try {
            // Names and values are URL-encoded so '&' and '=' in them cannot split pairs: name "a
            // b" with value "x&y" gives "a+b=x%26y".
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(SmCast._stringValue(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addCookie(String name, String value) {
        Cookie cookie = new Cookie(name, value);
        // A root context has an empty context path, so "/" is used to cover the whole site.
        cookie.setPath(request.getContextPath().length() > 0 ? request.getContextPath() : "/");
        cookie.setMaxAge(COOKIE_MAX_AGE);
        response.addCookie(cookie);
    }
}
