package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.CompilationInAdvance;
import com.alvevel.smith.engine.admin.InstanceConfig;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import javax.servlet.http.HttpServletRequest;

/**
 * action=compile: compiles every .cfm under folder (the web root when empty) in a thread of its
 * own; the session attribute "compilation" holds its progress for compile_progress.jsp.
 */
public class CompilationActionHandler extends AbstractActionHandler {

    public static final String COMPILATION_ATTRIBUTE = "compilation";

    protected String perform(String action, HttpServletRequest request, InstanceConfig config) {
        String folder = param(request, "folder");
        final CompilationInAdvance compilation = new CompilationInAdvance(folder.length() == 0 ? ApplicationServices.getRoot() : folder);
        if (compilation.getStatus() == CompilationInAdvance.STATUS_DIRECTORY_NOT_FOUND)
            return "Folder not found: " + folder;
        request.getSession().setAttribute(COMPILATION_ATTRIBUTE, compilation);
        new Thread(new Runnable() {
            public void run() {
                compilation.run();
            }
        }).start();
        request.setAttribute(MESSAGE_ATTRIBUTE, "The compilation has started.");
        return null;
    }
}
