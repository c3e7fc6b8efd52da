package com.alvevel.smith.engine.servlets;

import com.alvevel.smith.engine.exception.ApplicationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Buffers the text of a page. Headers set through setHeader wait for defineResponseHeader. The
 * buffer goes to the real response with flushData at the end, or earlier through flushBuffer
 * (cfflush) or, after setBufferSize(n) (cfflush interval), once it holds n characters or more.
 */
public class SmithWrapperResponse extends HttpServletResponseWrapper {

    private StringWriter buffer = new StringWriter();
    private PrintWriter writer = new WrapperResponseWriter(buffer, this);
    private Map headers = new LinkedHashMap();
    private int flushInterval = -1;
    private boolean contentFlushed = false;

    public SmithWrapperResponse(HttpServletResponse response) {
        super(response);
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public boolean containsHeader(String name) {
        return headers.containsKey(name) || super.containsHeader(name);
    }

    /**
     * Sets the headers kept so far on the real response.
     */
    public void defineResponseHeader() {
        for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
            Map.Entry header = (Map.Entry) it.next();
            super.setHeader((String) header.getKey(), (String) header.getValue());
        }
        headers.clear();
    }

    public void setBufferSize(int size) {
        flushInterval = size;
    }

    /**
     * Sends the buffered text to the client now.
     */
    public void flushBuffer() throws IOException {
        defineResponseHeader();
        PrintWriter out = getResponse().getWriter();
        out.write(buffer.toString());
        buffer.getBuffer().setLength(0);
        out.flush();
        contentFlushed = true;
    }

    public void resetBuffer() {
        buffer.getBuffer().setLength(0);
    }

    /**
     * Called after each write: flushes once the buffer reaches the size set by setBufferSize.
     */
    public void flushContentIfNeeded() {
        if (flushInterval > 0 && buffer.getBuffer().length() >= flushInterval) {
            try {
                flushBuffer();
            } catch (IOException e) {
                throw new ApplicationException(e);
            }
        }
    }

    /**
     * @return true once part of the page went to the client before flushData.
     */
    public boolean isContentFlushed() {
        return contentFlushed;
    }

    /**
     * Writes content (or the buffer if content is null) to the real response.
     */
    public void flushData(String content) throws IOException {
        if (content != null) {
            buffer.getBuffer().setLength(0);
            buffer.write(content);
        }
        flushBuffer();
    }

    /**
     * @return the buffered text not sent yet.
     */
    public String toString() {
        return buffer.toString();
    }
}
