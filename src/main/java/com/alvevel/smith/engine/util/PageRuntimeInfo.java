package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.exception.BaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page run of a request: the page, its execution time, the exceptions caught in it and the
 * CFML position (row, column) of the last one, for error locations.
 */
public class PageRuntimeInfo {
    private String pagePath;
    private File pageFile;
    private long startTime = System.currentTimeMillis();
    private long execTime = -1;
    private List caughtExceptions = new ArrayList();
    private int row;
    private int column;

    public PageRuntimeInfo(String pagePath, File pageFile) {
        this.pagePath = pagePath;
        this.pageFile = pageFile;
    }

    /**
     * @return the page as it was asked for ("/a/b.cfm", "b.cfm" or a full path), with "//" collapsed.
     */
    public String getPagePath() {
        return pagePath;
    }

    public File getPageFile() {
        return pageFile;
    }

    /**
     * Ends the time measuring of the page.
     */
    public void calcExecTime() {
        execTime = System.currentTimeMillis() - startTime;
    }

    /**
     * @return execution time in ms, -1 while the page runs.
     */
    public long getExecTime() {
        return execTime;
    }

    public void addCaughtException(BaseException exception) {
        caughtExceptions.add(exception);
    }

    /**
     * @return the exceptions caught by cfcatch in this page (BaseException), in order.
     */
    public List getCaughtExceptions() {
        return caughtExceptions;
    }

    /**
     * The CFML row and column of the exception caught last (SmOp._defineCatch).
     */
    public void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
