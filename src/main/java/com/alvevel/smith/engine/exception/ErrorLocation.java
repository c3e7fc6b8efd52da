package com.alvevel.smith.engine.exception;

import java.io.File;

/**
 * Where an error happened: the CFML file (may be null), its row and column (1-based; 0 or -1 if not known).
 */
public class ErrorLocation {
    private File file;
    private int row;
    private int column;

    public ErrorLocation(File file, int row, int column) {
        this.file = file;
        this.row = row;
        this.column = column;
    }

    public File getFile() {
        return file;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
