/*
 * Validates the url attribute and appends a token when addtoken is on, then hands the target to
 * PageBreakHandler.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.PageBreakHandler;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Map;

/**
 * cflocation (the "location" template): asks SmithServlet, through PageBreakHandler, to drop the page's
 * output and redirect; with addtoken the session's (or client's) urltoken is added to the URL.
 */
public class LocationTagImpl extends AbstractTagImpl {

    private String url;
    /**
     * addtoken is on unless explicitly set false; setAddtoken treats null as true.
     */
    private boolean addtoken = true;

    public LocationTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setUrl(Object url) {
        this.url = SmOp._str(url);
    }

    public void setAddtoken(Object addtoken) {
        this.addtoken = (addtoken == null) || SmCast._booleanValue(addtoken);
    }

    public void doTag() {
        // A missing or blank url fails before any redirect is started.
        if (url == null || url.trim().length() == 0) {
            throw new ApplicationException(new ErrMsg("error.tag.attribute_required", "url"));
        }
        String target = url.trim();
        ApplicationTagImpl application = ApplicationTagImpl.getApplication(smithContext.getRequest());
        if (addtoken && application != null) {
            // The session scope is used when session management is on. Otherwise the client scope
            // is used if client management is allowed, else no token is added.
            Map scope = application.isSessionmanagement() ? smithContext.getSessionScope()
                    : ApplicationTagImpl.isClientManagementAllowed(smithContext.getRequest()) ? smithContext.getClientScope() : null;
            if (scope != null && scope.get("urltoken") != null) {
                // The separator depends on the URL: "/a.cfm" gets "?" plus the token, "/a.cfm?x=1"
                // gets "&" plus the token.
                target += (target.indexOf('?') >= 0 ? "&" : "?") + scope.get("urltoken");
            }
        }
        PageBreakHandler.initiateRedirection(smithContext, target);
    }
}
