package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.scopes.AbstractScope;
import com.alvevel.smith.engine.cfutil.scopes.ApplicationScope;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.util.SmCast;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * cfapplication: the application scope is kept per application name (in the servlet context) and the
 * session scope per application and session (in the HTTP session), each dropped for a new one after its
 * timeout without use. The settings stay in the request for the client scope, stored at the end of the
 * request when client management is on.
 */
public class ApplicationTagImpl extends AbstractTagImpl {

    private static final String SETTINGS = ApplicationTagImpl.class.getName() + ".settings";
    private static final String APPLICATIONS = ApplicationTagImpl.class.getName() + ".applications";
    private static final String SESSIONS = ApplicationTagImpl.class.getName() + ".session.";
    private static final double MS_PER_DAY = 24 * 60 * 60 * 1000;

    private String name = "";
    private boolean sessionmanagement;
    private boolean clientmanagement;
    private boolean setclientcookies = true;
    private long sessiontimeout = 20 * 60 * 1000;
    private long applicationtimeout = 2 * 24 * 60 * 60 * 1000;

    public ApplicationTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name.trim();
    }

    public void setSessionmanagement(String sessionmanagement) {
        this.sessionmanagement = SmCast._booleanValue(sessionmanagement);
    }

    public void setClientmanagement(String clientmanagement) {
        this.clientmanagement = SmCast._booleanValue(clientmanagement);
    }

    public void setSetclientcookies(String setclientcookies) {
        this.setclientcookies = (setclientcookies == null) || SmCast._booleanValue(setclientcookies);
    }

    /**
     * A CreateTimeSpan value, or a number of days.
     */
    public void setSessiontimeout(Object sessiontimeout) {
        if (sessiontimeout != null) {
            this.sessiontimeout = (long) (SmCast._doubleValue(sessiontimeout) * MS_PER_DAY);
        }
    }

    public void setApplicationtimeout(Object applicationtimeout) {
        if (applicationtimeout != null) {
            this.applicationtimeout = (long) (SmCast._doubleValue(applicationtimeout) * MS_PER_DAY);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isSessionmanagement() {
        return sessionmanagement;
    }

    /**
     * Puts this application's scopes where the page's context and every later context of the request
     * read them.
     */
    public void doTag() {
        HttpServletRequest request = smithContext.getRequest();
        request.setAttribute(SETTINGS, this);
        AbstractScope application = getApplicationScope(smithContext.getServletContext());
        request.setAttribute(ApplicationScope.NAME, application);
        smithContext.put(ApplicationScope.NAME, application);
        if (sessionmanagement) {
            HttpSession session = request.getSession();
            Object[] entry = (Object[]) session.getAttribute(SESSIONS + name);
            long now = System.currentTimeMillis();
            if (entry == null || now - ((Long) entry[1]).longValue() > sessiontimeout) {
                AbstractScope scope = new AbstractScope();
                Map client = smithContext.getClientScope();
                scope.put("sessionid", name + "_" + session.getId());
                scope.put("cfid", client.get("cfid"));
                scope.put("cftoken", client.get("cftoken"));
                scope.put("urltoken", client.get("urltoken"));
                entry = new Object[] { scope, null };
                session.setAttribute(SESSIONS + name, entry);
            }
            entry[1] = new Long(now);
            int seconds = (int) Math.min(Integer.MAX_VALUE, sessiontimeout / 1000 + 1);
            if (session.getMaxInactiveInterval() >= 0 && session.getMaxInactiveInterval() < seconds) {
                session.setMaxInactiveInterval(seconds);
            }
            session.setAttribute("session", entry[0]);
            smithContext.put("session", entry[0]);
        }
    }

    private AbstractScope getApplicationScope(ServletContext servletContext) {
        synchronized (ApplicationTagImpl.class) {
            Map applications = (Map) servletContext.getAttribute(APPLICATIONS);
            if (applications == null) {
                applications = new HashMap();
                servletContext.setAttribute(APPLICATIONS, applications);
            }
            Object[] entry = (Object[]) applications.get(name.toLowerCase());
            long now = System.currentTimeMillis();
            if (entry == null || now - ((Long) entry[1]).longValue() > applicationtimeout) {
                AbstractScope scope = new AbstractScope();
                scope.put("applicationname", name);
                entry = new Object[] { scope, null };
                applications.put(name.toLowerCase(), entry);
            }
            entry[1] = new Long(now);
            return (AbstractScope) entry[0];
        }
    }

    /**
     * The settings of the request's cfapplication, or null when none ran.
     */
    public static ApplicationTagImpl getApplication(HttpServletRequest request) {
        return (ApplicationTagImpl) request.getAttribute(SETTINGS);
    }

    /**
     * True when the request's cfapplication turned client management on and lets the engine set the
     * client cookies, where client variables are kept.
     */
    public static boolean isClientManagementAllowed(HttpServletRequest request) {
        ApplicationTagImpl application = getApplication(request);
        return application != null && application.clientmanagement && application.setclientcookies;
    }
}
