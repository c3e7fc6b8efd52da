package com.alvevel.smith.engine.servlets;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A writer that lets the response wrapper flush after each string write.
 */
public class WrapperResponseWriter extends PrintWriter {
    private SmithWrapperResponse responseWrapper = null;

    public WrapperResponseWriter(Writer out) {
        super(out);
    }

    /**
     * Only this constructor sets the wrapper that write(String) calls; without it, write(String)
     * only writes.
     */
    public WrapperResponseWriter(Writer out, SmithWrapperResponse responseWrapper) {
        super(out);
        this.responseWrapper = responseWrapper;
    }

    public void write(String s) {
        super.write(s);
        if (responseWrapper != null) responseWrapper.flushContentIfNeeded();
    }

}
