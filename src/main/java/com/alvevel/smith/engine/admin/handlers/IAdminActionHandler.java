package com.alvevel.smith.engine.admin.handlers;

import com.alvevel.smith.engine.admin.InstanceConfig;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs the action of one admin console page on the chosen configuration and leaves what the page
 * shows in request attributes.
 */
public interface IAdminActionHandler {

    void execute(String action, HttpServletRequest request, InstanceConfig config);
}
