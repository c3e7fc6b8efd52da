/*
 * Serves the administration console. At servlet start it sets up internal resources, logging and
 * the shared application services, and it reads whether the console is enabled. Each request is
 * then routed by its action path. Requests to admin.html pass a session login check, and a handler
 * chosen by the menu_item parameter runs the action against the configuration named by smithconfig
 * before the main page is shown. Other paths are forwarded to internal resources with the IDE/
 * segment removed, and console JSPs still need the login. When the console is not enabled, its
 * paths answer 404.
 */
package com.alvevel.smith.engine.servlets;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.admin.AdminConfig;
import com.alvevel.smith.engine.admin.handlers.CompilationActionHandler;
import com.alvevel.smith.engine.admin.handlers.ConfigsActionHandler;
import com.alvevel.smith.engine.admin.handlers.CustomTagsHandler;
import com.alvevel.smith.engine.admin.handlers.DataSourcesActionHandler;
import com.alvevel.smith.engine.admin.handlers.DebuggingActionHandler;
import com.alvevel.smith.engine.admin.handlers.IAdminActionHandler;
import com.alvevel.smith.engine.admin.handlers.MailActionHandler;
import com.alvevel.smith.engine.admin.handlers.MappingActionHandler;
import com.alvevel.smith.engine.admin.handlers.PasswordActionHandler;
import com.alvevel.smith.engine.admin.handlers.ServerActionHandler;
import com.alvevel.smith.engine.util.HttpUtil;
import com.alvevel.smith.engine.util.MemoryResourcesUtil;
import com.alvevel.smith.engine.util.SmCast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jodd.servlet.DispatcherUtil;
import jodd.util.StringUtil;

import org.apache.log4j.PropertyConfigurator;

public class Admin extends HttpServlet {
    static final long serialVersionUID = -5765738864411371809L;

    public final static String CONFIG_FILEPATH_INIT_PARAM_NAME = "configfile";
    public final static String ADMIN_ALLOWED_INIT_PARAM_NAME = "adminallowed";
    /**
     * The presence of this session attribute marks a logged-in administrator. Login sets it to
     * TRUE, logout removes it, and every check only tests it for null.
     */
    private static final String SESSION_LOGIN_KEY = "com.alvevel.smith.engine.servlets.Admin.admin_logged_in";

    public final static String ADMIN_MAIN_PAGE = "_admin/admin.jsp";
    public final static String ADMIN_COMPILE_PROGRESS_PAGE = "_admin/compile_progress.jsp";
    public final static String ADMIN_LOGIN_PAGE = "_admin/login.jsp";
    /**
     * Matched exactly against the action path. ADMIN_RESOURCES_PATH below is matched as a prefix,
     * and both are blocked when isAdminAllowed is false.
     */
    public final static String ADMIN_URL = "/IDE/admin.html";
    public final static String ADMIN_RESOURCES_PATH = "/IDE/_admin/";

    /**
     * Maps menu_item values to handlers. Only the static block below fills it, and the map is
     * shared by all servlet instances.
     */
    private static Map actionHandlers = new HashMap();
    /**
     * Stays false until init converts the adminallowed init parameter. While it is false, every
     * console path answers 404.
     */
    private boolean isAdminAllowed = false;

	static {
		// Each handler instance is shared by every request that selects its key.
		registerActionHandler("server",new ServerActionHandler());
		registerActionHandler("mail",new MailActionHandler());
		registerActionHandler("debugging",new DebuggingActionHandler());
		registerActionHandler("mapping",new MappingActionHandler());
		registerActionHandler("customtags",new CustomTagsHandler());
		registerActionHandler("data_sources",new DataSourcesActionHandler());
		registerActionHandler("compilation",new CompilationActionHandler());
		registerActionHandler("adminpassword",new PasswordActionHandler());
		registerActionHandler("configedit",new ConfigsActionHandler());
	}

	private static void registerActionHandler(String handlerKey, IAdminActionHandler handler){
		actionHandlers.put(handlerKey,handler);
	}

	/**
	 * Returns null for an unknown or absent key. doPost then runs no action but still shows the
	 * main page.
	 */
	private static IAdminActionHandler getActionHandler(String handlerKey){
		return (IAdminActionHandler)actionHandlers.get(handlerKey);
	}

	/**
	 * Resources are set up before the log4j properties are read from SmithResources. An
	 * IOException from either step aborts the servlet start as a ServletException.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
        ServletContext servletContext = servletConfig.getServletContext();
        try {
            SmithResources.setupInternalResources(servletContext);
            PropertyConfigurator.configure(SmithResources.getLog4jProperties());
        } catch (IOException e) {
            throw new ServletException("Configuring exception: ",e);
        }
        // The config file path comes from the configfile init parameter. destroy and the other
        // servlets in this package read these services through the static ApplicationServices
        // accessors.
        ApplicationServices.createApplicationServices(servletContext,servletConfig.getInitParameter(CONFIG_FILEPATH_INIT_PARAM_NAME));
        isAdminAllowed = SmCast._booleanValue(servletConfig.getInitParameter(ADMIN_ALLOWED_INIT_PARAM_NAME));
    }

    /**
     * Shuts down the data sources before the container's own destroy runs.
     */
    public void destroy() {
        ApplicationServices.getDbManager().shutdownDataSources();
        super.destroy();
    }

    /**
     * GET and POST take the same path, so admin actions work from links as well as forms.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request,response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The free-memory check runs before any other work and forwards to the page it returns
        // (not again on that forward, which would loop when the page is an /IDE/ path).
        String outOfMemoryUrl = request.getAttribute("javax.servlet.forward.request_uri") == null ? MemoryResourcesUtil.checkFreeMemory() : null;
        if( outOfMemoryUrl != null) {
            DispatcherUtil.forward(request, response,outOfMemoryUrl);
            return;
        }
        // A typical value is "/IDE/admin.html" or "/IDE/_admin/style.css".
        String actionPath = HttpUtil.getActionPath(request);
        // Both the login URL and every resource under /IDE/_admin/ get the same 404 as a missing
        // file.
        if( !isAdminAllowed && (actionPath.startsWith(ADMIN_RESOURCES_PATH) || ADMIN_URL.equals(actionPath)) ) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND,"Required resource not found!");
            return;
        }
        String smithConfig = request.getParameter("smithconfig");
        String action = request.getParameter("action");
        String menuItem = request.getParameter("menu_item");
        // The login action is checked first so that it works without the session flag. Logout and
        // handlers are reached only when the flag is set.
        if( ADMIN_URL.equals(actionPath) ) {//admin.html
            if( "login".equals(action) ) {
                login(request,response);
            } else if( request.getSession().getAttribute(SESSION_LOGIN_KEY) == null ) {
                DispatcherUtil.forward(request, response,SmithResources.getInternalResourcePath(ADMIN_LOGIN_PAGE));
            } else if( "logout".equals(action) ) {
                request.getSession().removeAttribute(SESSION_LOGIN_KEY);
                DispatcherUtil.forward(request, response,SmithResources.getInternalResourcePath(ADMIN_LOGIN_PAGE));
            } else {
                // The handler gets the raw action parameter and the AdminConfig for smithconfig.
                // The main page is shown afterwards in either case, so it renders whatever the
                // handler left in the request.
                IAdminActionHandler handler = getActionHandler(menuItem);
                if(handler != null) {
                    handler.execute(action,request,AdminConfig.getInstanceConfig(smithConfig));
                }
                DispatcherUtil.forward(request, response,SmithResources.getInternalResourcePath(ADMIN_MAIN_PAGE));
            }
        } else if( String.valueOf(request.getPathInfo()).endsWith(".jsp") && request.getSession().getAttribute(SESSION_LOGIN_KEY) == null ) {
            // A console page asked for directly needs the same login as admin.html.
            DispatcherUtil.forward(request, response,SmithResources.getInternalResourcePath(ADMIN_LOGIN_PAGE));
        } else {
            // StringUtil.remove drops every "IDE/" occurrence, so "/IDE/_admin/style.css" becomes
            // "/_admin/style.css" before it is resolved as an internal resource.
            String targetUri = SmithResources.getInternalResourcePath(StringUtil.remove(actionPath,"IDE/"));
            DispatcherUtil.forward(request,response,targetUri);
        }
    }

    /**
     * A correct password sets the session flag and shows the main page. A wrong one sets the
     * wrongPassword attribute and shows the login page again.
     */
    private void login(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // This is null when the parameter is absent, and it is passed unchanged to checkPassword.
        String password = request.getParameter("password");
        String forwardPage = "";
        if( AdminConfig.checkPassword(password) ){
            request.getSession().setAttribute(SESSION_LOGIN_KEY,Boolean.TRUE);
            forwardPage = ADMIN_MAIN_PAGE;
        } else {
            forwardPage = ADMIN_LOGIN_PAGE;
            request.setAttribute("wrongPassword", Boolean.TRUE);
        }
        DispatcherUtil.forward(request, response,SmithResources.getInternalResourcePath(forwardPage));
    }

}
