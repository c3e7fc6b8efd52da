package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Runtime record of one request (kept as a request attribute): the stack of running pages, all pages
 * run, the cftimer times, the total time and the directory URI of the Application.cfm in use.
 */
public class RequestRuntimeInfo {
    private static final String REQUEST_ATTRIBUTE_NAME = RequestRuntimeInfo.class.getName();

    private String root;
    private List pageStack = new ArrayList();
    private List pages = new ArrayList();
    private Map timers = new LinkedHashMap();
    private long totalExecutionTime = -1;
    private String currentApplicationPageURI;
    private final long startTime = System.currentTimeMillis();
    private long deadline;
    private double requestTimeout;

    /**
     * @param root web application root folder, ending in '/'.
     */
    public RequestRuntimeInfo(String root, HttpServletRequest request) {
        this.root = root;
        request.setAttribute(REQUEST_ATTRIBUTE_NAME, this);
    }

    /**
     * @return the request's record, or null before one was made for it.
     */
    public static RequestRuntimeInfo getInstance(HttpServletRequest request) {
        return (RequestRuntimeInfo) request.getAttribute(REQUEST_ATTRIBUTE_NAME);
    }

    /**
     * Starts a page: resolves its file (a full path as is; "/x" from the root or its CF mapping; "x" from the
     * running page's folder, or the root if none runs; "//" collapsed) and pushes it on the page
     * stack.
     */
    public PageRuntimeInfo addPage(String page, SmithContext context, boolean isFullPagePath) {
        String path = isFullPagePath ? page : page.replace('\\', '/').replaceAll("/{2,}", "/");
        File file;
        if (isFullPagePath) {
            file = new File(page);
        } else if (path.startsWith("/")) {
            file = new File(ApplicationServices.getRealPath(path));
        } else if (getCurrentPageInfo() == null) {
            file = new File(root, path);
        } else {
            file = new File(getCurrentPageInfo().getPageFile().getParentFile(), path);
        }
        PageRuntimeInfo pageInfo = new PageRuntimeInfo(path, file.toPath().normalize().toFile());
        pageStack.add(pageInfo);
        pages.add(pageInfo);
        return pageInfo;
    }

    /**
     * Ends the running page (pops it).
     */
    public void releasePage() {
        if (!pageStack.isEmpty()) {
            pageStack.remove(pageStack.size() - 1);
        }
    }

    /**
     * @return the running page, or null.
     */
    public PageRuntimeInfo getCurrentPageInfo() {
        return pageStack.isEmpty() ? null : (PageRuntimeInfo) pageStack.get(pageStack.size() - 1);
    }

    /**
     * @return the full path of the running page's file, or null.
     */
    public String getPageFullPath() {
        PageRuntimeInfo pageInfo = getCurrentPageInfo();
        return (pageInfo == null) ? null : pageInfo.getPageFile().getAbsolutePath();
    }

    /**
     * @return every page run by the request, in start order (PageRuntimeInfo).
     */
    public List getPages() {
        return Collections.unmodifiableList(pages);
    }

    /**
     * Adds the time of a cftimer; times of the same label add up.
     */
    public void addTimerTime(String label, long ms) {
        Long previous = (Long) timers.get(label);
        timers.put(label, new Long(ms + (previous == null ? 0 : previous.longValue())));
    }

    /**
     * @return label to time in ms (Long), in first-use order.
     */
    public Map getTimers() {
        return Collections.unmodifiableMap(timers);
    }

    public void setTotalExecutionTime(long totalExecutionTime) {
        this.totalExecutionTime = totalExecutionTime;
    }

    /**
     * @return the request's time in ms, -1 until it ended.
     */
    public long getTotalExecutionTime() {
        return totalExecutionTime;
    }

    /**
     * @param uri folder URI of the Application.cfm run, e.g. "/a/b/".
     */
    public void setCurrentApplicationPageURI(String uri) {
        this.currentApplicationPageURI = uri;
    }

    public String getCurrentApplicationPageURI() {
        return currentApplicationPageURI;
    }

    /**
     * cfsetting requesttimeout: the request must end within seconds of its start.
     */
    public void setRequestTimeout(double seconds) {
        requestTimeout = seconds;
        deadline = startTime + (long) (seconds * 1000);
    }

    public double getRequestTimeout() {
        return requestTimeout;
    }

    /**
     * @return the time (ms) the request must end by, 0 when no timeout is set.
     */
    public long getDeadline() {
        return deadline;
    }
}
