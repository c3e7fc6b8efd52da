/*
 * Struct base for the scope classes that adds a character-encoding name, "UTF-8" until setEncoding
 * replaces it.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.el.SmithContext;

public class AbstractScope extends SmithStruct {
    static final long serialVersionUID = 7485009356724244494L;

    private String encoding = "UTF-8";

    public String getEncoding() {
        return encoding;
    }
    
    public void setEncoding(String encoding, SmithContext ctx) {
        this.encoding = encoding;
    }
}
