/*
 * Holds the page compiler settings (output folder, whether generated Java is kept, and source
 * charset), built from and saved to properties under compiler.* keys.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Properties;

import jodd.util.StringUtil;

public class CompileSettings {

    /**
     * Missing keys arrive as null from Properties.getProperty; the folder then falls back only
     * through getCompilerFolder(String).
     */
    static CompileSettings create(Properties props) {
        return new CompileSettings(props.getProperty("compiler.folder"),
            props.getProperty("compiler.preserve_java"),
            props.getProperty("compiler.charset"));
    }

    private String compilerFolder = "";
    private boolean compilerPreserveJava = true;
    private String compilerCharset = null;

    public CompileSettings(String compilerFolder, String compilerPreserveJava, String compilerCharset) {
        this.compilerFolder = compilerFolder;
        this.compilerPreserveJava = (SmCast._booleanValue(compilerPreserveJava));
        this.compilerCharset = compilerCharset;
    }

    public String getCompilerFolder() {
        return compilerFolder;
    }

    public String getCompilerFolder(String defaultFolder) {
        // Returns the default when SmithDecision.isEmpty judges the stored folder empty, e.g. when
        // no compiler.folder key was present.
        return SmithDecision.isEmpty(compilerFolder) ? defaultFolder : compilerFolder;
    }


    public boolean isCompilerPreserveJava() {
        return compilerPreserveJava;
    }

    public String getCompilerCharset() {
        return compilerCharset;
    }

    public void setCompilerFolder(String compilerFolder) {
        // Backslashes become forward slashes here, unlike values passed to the constructor, which
        // are kept as given.
        compilerFolder = StringUtil.replace(compilerFolder, "\\", "/");
        this.compilerFolder = compilerFolder;
    }

    public void setCompilerPreserveJava(boolean compilerPreserveJava) {
        this.compilerPreserveJava = compilerPreserveJava;
    }

    public void setCompilerCharset(String compilerCharset) {
        this.compilerCharset = compilerCharset;
    }

    void saveToProperties(Properties props) {
        // Folder and charset are written only when non-empty, so a later create sees them as
        // missing; preserve_java is always written.
        if (!SmithDecision.isEmpty(compilerFolder))
            props.setProperty("compiler.folder", compilerFolder);
        props.setProperty("compiler.preserve_java", SmCast._stringValue(compilerPreserveJava));
        if (!SmithDecision.isEmpty(compilerCharset))
            props.setProperty("compiler.charset", SmCast._stringValue(compilerCharset));
    }
}
