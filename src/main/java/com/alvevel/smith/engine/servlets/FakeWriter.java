package com.alvevel.smith.engine.servlets;

import java.io.Writer;

/**
 * A writer that discards everything written to it.
 */
public class FakeWriter extends Writer {

    public void write(char[] cbuf, int off, int len) {
    }

    public void flush() {
    }

    public void close() {
    }
}
