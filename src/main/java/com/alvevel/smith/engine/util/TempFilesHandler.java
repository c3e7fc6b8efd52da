package com.alvevel.smith.engine.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jodd.servlet.upload.FileUpload;
import jodd.servlet.upload.impl.AdaptiveFileUpload;

/**
 * Temporary files of one request (the uploads of a multipart form), removed at the request end.
 */
public class TempFilesHandler {
    private static final String REQUEST_ATTRIBUTE_NAME = TempFilesHandler.class.getName();

    private List uploads = new ArrayList();

    /**
     * Returns the request's handler, created on the first call.
     */
    public static TempFilesHandler getInstance(HttpServletRequest request) {
        TempFilesHandler handler = (TempFilesHandler) request.getAttribute(REQUEST_ATTRIBUTE_NAME);
        if (handler == null) {
            handler = new TempFilesHandler();
            request.setAttribute(REQUEST_ATTRIBUTE_NAME, handler);
        }
        return handler;
    }

    public void addUpload(FileUpload upload) {
        uploads.add(upload);
    }

    /**
     * Deletes the temporary files the uploads were written to (uploads kept in memory have none).
     */
    public void removeTemporaryFiles() {
        for (Iterator it = uploads.iterator(); it.hasNext();) {
            Object upload = it.next();
            if (upload instanceof AdaptiveFileUpload) {
                ((AdaptiveFileUpload) upload).delete();
            }
        }
        uploads.clear();
    }
}
