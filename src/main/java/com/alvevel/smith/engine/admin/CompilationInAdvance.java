/*
 * Compiles, as one batch, every .cfm file found recursively under a directory and records progress
 * for callers that poll it. The constructor marks a path that is not a directory as
 * STATUS_DIRECTORY_NOT_FOUND; run then collects the files and compiles them, moving status through
 * the constants in order, while getProgress, getFileCount and the OK and failed counts report how
 * far it has got.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.pages.PageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jodd.io.filter.WildcardFileFilter;
import jodd.io.findfile.FilterFindFile;
import jodd.io.findfile.FindFile;

public class CompilationInAdvance {

    public static final int STATUS_START = 0;
    public static final int STATUS_COLLECTING_FILES = 1;
    public static final int STATUS_COMPILING = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_DIRECTORY_NOT_FOUND = 4;

    String path;
    List fileList = new ArrayList();

    List report = new ArrayList();
    int okCount = 0;
    int failedCount = 0;
    int status = STATUS_START;
    int progress = 0;


    public CompilationInAdvance(String path) {
        this.path = path;
        File file = new File(path);
        if (!file.isDirectory()) {
            status = STATUS_DIRECTORY_NOT_FOUND;
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public List getReport() {
        return report;
    }

    public String getPath() {
        return path;
    }

    public int getFileCount() {
        return fileList.size();
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getOkCount() {
        return okCount;
    }

    public void run() {
        // Only proceeds from STATUS_START, so a missing directory or a second call does nothing.
        if (status == STATUS_START) {
            status = STATUS_COLLECTING_FILES;
            collectFiles();
            status = STATUS_COMPILING;
            compileAll();
            status=STATUS_FINISHED;
        }
    }

    private void collectFiles() {
        // Directories themselves are excluded; only files matching *.cfm at any depth are listed.
        FindFile ff = new FilterFindFile().addFilter(new WildcardFileFilter("*.cfm")).setRecursive(true).setIncludeDirs(false).searchPath(path);
        File file = ff.nextFile();
        while (file != null) {
            fileList.add(file);
            file = ff.nextFile();
        }
    }

    private void compileAll() {
        progress = 0;
        for (Iterator it = fileList.iterator(); it.hasNext();) {
            File currentFile = (File) it.next();
            String reportRow = currentFile.getAbsolutePath();
            // A failure in one page is counted and reported as FAILED - path and the loop goes on,
            // so one bad file does not stop the batch.
            try {
                PageUtil.compilePage(currentFile);
                reportRow = new StringBuffer("OK - ").append(reportRow).toString();
                okCount++;
            } catch (Exception e) {
                reportRow = new StringBuffer("FAILED - ").append(reportRow).toString();
                failedCount++;
            }
            // Incremented after each file, so progress equals getFileCount once compiling ends.
            progress++;
            report.add(reportRow);
        }
    }
}
