package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.util.TempFilesHandler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jodd.servlet.ServletUtil;
import jodd.servlet.upload.FileUpload;
import jodd.servlet.upload.MultipartRequest;
import jodd.servlet.upload.impl.AdaptiveFileUploadFactory;

/**
 * The fields of a posted form (the body, not the query string), decoded like UrlScope, plus
 * "fieldnames" (the field names in upper case, comma separated). A multipart form is read with
 * jodd's MultipartRequest; a file field holds the client file name, the upload itself is read by
 * cffile through getMultipartRequest().
 */
public class FormScope extends AbstractScope {
    static final long serialVersionUID = 3109652860421768316L;
    public final static String NAME = "form";

    private Map rawValues = new LinkedHashMap();
    private transient MultipartRequest multipartRequest;

    private FormScope(HttpServletRequest req) {
        if (ServletUtil.isMultipartRequest(req)) {
            multipartRequest = MultipartRequest.getInstance(req, new AdaptiveFileUploadFactory().setMaxFileSize(-1), "ISO-8859-1");
            try {
                if (!multipartRequest.isLoaded()) {
                    multipartRequest.parseRequest();
                }
            } catch (IOException e) {
                throw new ApplicationException(e);
            }
            for (Iterator it = multipartRequest.getParameterNames().iterator(); it.hasNext();) {
                String name = (String) it.next();
                addAll(name, multipartRequest.getParameterValues(name), 0);
            }
            for (Iterator it = multipartRequest.getFileParameterNames().iterator(); it.hasNext();) {
                String name = (String) it.next();
                FileUpload[] files = multipartRequest.getFiles(name);
                for (int i = 0; i < files.length; i++) {
                    TempFilesHandler.getInstance(req).addUpload(files[i]);
                    UrlScope.addRaw(rawValues, name, files[i].getHeader().getFileName());
                }
            }
        } else if ("POST".equalsIgnoreCase(req.getMethod())) {
            // the container gives the query string's values first, then the body's
            Map queryValues = new LinkedHashMap();
            UrlScope.addQueryString(queryValues, req.getQueryString());
            for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                List inQuery = (List) queryValues.get(name);
                addAll(name, req.getParameterValues(name), (inQuery == null ? 0 : inQuery.size()));
            }
        }
        UrlScope.fill(this, rawValues);
        if (!rawValues.isEmpty()) {
            StringBuffer names = new StringBuffer();
            for (Iterator it = rawValues.keySet().iterator(); it.hasNext();) {
                names.append(names.length() > 0 ? "," : "").append(((String) it.next()).toUpperCase());
            }
            put("fieldnames", names.toString());
        }
    }

    private void addAll(String name, String[] values, int from) {
        for (int i = from; values != null && i < values.length; i++) {
            UrlScope.addRaw(rawValues, name, values[i]);
        }
    }

    public static final void create(HttpServletRequest req) {
        req.setAttribute(FormScope.NAME, new FormScope(req));
    }

    /**
     * @return the parsed multipart request, or null if the form is not multipart.
     */
    public MultipartRequest getMultipartRequest() {
        return multipartRequest;
    }

    /**
     * Decodes the fields again with the new encoding.
     */
    public void setEncoding(String encoding, SmithContext ctx) {
        super.setEncoding(encoding, ctx);
        UrlScope.fill(this, rawValues);
    }
}
