/*
 * Creates the "session" scope for an HTTP session and stores it as a session attribute. It starts
 * with the session's id under "sessionid".
 */
package com.alvevel.smith.engine.cfutil.scopes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionScope extends AbstractScope {
    static final long serialVersionUID = -1472356630296154452L;
    public final static String NAME = "session";

    /**
     * sessionid is set once here, since create skips sessions that already hold the scope.
     */
    private SessionScope(HttpSession session) {
        put("sessionid", session.getId());
    }

    public static final void create(HttpServletRequest req, HttpSession session) {
        // The session keeps its scope between requests.
        if (session.getAttribute(SessionScope.NAME) == null)
            session.setAttribute(SessionScope.NAME, new SessionScope(session));
    }
}
