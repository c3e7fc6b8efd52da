package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.FuncLib;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;

import java.io.IOException;
import java.io.Writer;

import jodd.util.StringUtil;

/**
 * Displays the elapsed time of execution, either inline, in a fieldset, as an HTML comment
 * or (by default) in the debug output.
 *
 * Uses a RequestRuntimeInfo for the debug output.
 */
public class TimerTagImpl extends AbstractTagImpl {

    /**
     * Types are compared case-insensitively; any value other than inline, outline or comment,
     * including null, takes the debug branch in doTag.
     */
    private final static String TYPE_INLINE = "inline";
    private final static String TYPE_OUTLINE = "outline";
    private final static String TYPE_COMMENT = "comment";
    private final static String TYPE_DEBUG = "debug";


    private String label;
    private String type;

    // Not set as properties:
    private transient long startTime = System.currentTimeMillis();
    private transient String uniqueJsName;  // If type=outline, unique name of JS element

    public TimerTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setLabel(String label) {
        // The default applies only when the setter is called. If setLabel is never called, label
        // stays null and doTag prints "null".
        this.label = (label == null ? "smith timer" : label);
    }

    public void setType(String type) {
        this.type = (type == null ? TYPE_DEBUG : type);
    }


    /**
     * Only the outline type writes output before the body. It opens a fieldset with an empty
     * legend whose id doTag later fills and closes, so for outline pre and doTag must both run.
     */
    public void pre() {
        if (TYPE_OUTLINE.equalsIgnoreCase(type)) {
            // Generate a unique js name for this tag:
            uniqueJsName = new StringBuffer("__smith_timer_").append(StringUtil.replace(FuncLib.CreateUUID(), "-", "")).toString();

            // On pre: Create the fieldset and legend html tags:
            Writer writer = smithContext.getOut();
            try {
                writer.write(new StringBuffer("<fieldset><legend id='").append(uniqueJsName).append("' align='top'></legend>").toString());
            } catch (IOException e) {
                throw new ApplicationException(e);
            }
        }
    }

    public void doTag() {
        // Elapsed time runs from construction of this object, not from pre(). For example, start
        // 1000 and now 1250 give 250.
        long totalTime = System.currentTimeMillis() - startTime;
        Writer writer = smithContext.getOut();
        // For example: "smith timer: 250ms".
        String outStr = new StringBuffer(String.valueOf(label)).append(": ").append(totalTime).append("ms").toString();

        try {
            if (TYPE_INLINE.equalsIgnoreCase(type)) {
                writer.write(new StringBuffer("\n").append(outStr).append("\n").toString());

            } else if (TYPE_OUTLINE.equalsIgnoreCase(type)) {
                // Print out time into the fieldset legend.
                // If browser is Internet Explorer, then use
                // separate technique to print time into fieldset
                // legend.
                writer.write("<script language='JavaScript'>");
                writer.write("if (document.getElementById) {");
                writer.write(new StringBuffer("document.getElementById('").append(uniqueJsName).append("').innerHTML = '").append(outStr).append("';").toString());
                writer.write("} else if (document.all) {");
                writer.write(new StringBuffer("document.all.").append(uniqueJsName).append(".innerText = '").append(outStr).append("';").toString());
                writer.write("} else {");
                writer.write(new StringBuffer("document.write('").append(outStr).append("');").toString());
                writer.write("}");
                writer.write("</script>");

                // Closes the fieldset opened in pre().
                writer.write("</fieldset>");

            } else if (TYPE_COMMENT.equalsIgnoreCase(type)) {
                writer.write(new StringBuffer("<!-- ").append(outStr).append(" -->").toString());

            } else {
                // Any other type: record the time for the debug output.
                RequestRuntimeInfo requestRuntimeInfo = RequestRuntimeInfo.getInstance(smithContext.getRequest());
                // Nothing is written to the page in this branch; the time is only recorded per
                // label for the debug output.
                requestRuntimeInfo.addTimerTime(label, totalTime);
            }

        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

}
