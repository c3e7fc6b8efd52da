/*
 * Writes one HTML input element and registers the field with its enclosing form. The setters store
 * attribute values as strings, and setType lowercases the type. doTag first looks up the form,
 * then lets a posted value override the element's value or checked state, writes the markup, and
 * only then calls form.addField(this). getValidationJavaScript reads the same fields to build one
 * check call, or returns an empty string.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.util.SmCast;

/**
 * cfinput (the "input" template): writes the input element inside its cfform and gives the form the
 * field's check (required, validate, range, pattern, maxlength, onvalidate, onerror).
 */
public class InputTagImpl extends AbstractFieldTagImpl {

    /**
     * Lowercase by rule, so the "radio", "checkbox", "password" and "file" comparisons in doTag
     * match "Radio" or "FILE" too.
     */
    private String type = "text";
    private String value;
    private String onblur;
    private String onclick;
    private String range;
    private String validate;
    private String onvalidate;
    private String pattern;
    private String maxlength;
    private boolean checked;

    public InputTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setType(Object type) {
        // A null type resets to "text" rather than leaving an earlier value.
        this.type = (type == null) ? "text" : SmCast._stringValue(type).toLowerCase();
    }

    public void setValue(Object value) {
        this.value = SmOp._str(value);
    }

    public void setOnblur(Object onblur) {
        this.onblur = SmOp._str(onblur);
    }

    public void setOnclick(Object onclick) {
        this.onclick = SmOp._str(onclick);
    }

    public void setRange(Object range) {
        this.range = SmOp._str(range);
    }

    public void setValidate(Object validate) {
        this.validate = SmOp._str(validate);
    }

    public void setOnvalidate(Object onvalidate) {
        this.onvalidate = SmOp._str(onvalidate);
    }

    public void setPattern(Object pattern) {
        this.pattern = SmOp._str(pattern);
    }

    public void setMaxlength(Object maxlength) {
        this.maxlength = SmOp._str(maxlength);
    }

    public void setChecked(Object checked) {
        this.checked = SmCast._booleanValue(checked);
    }

    /**
     * Writes the element; with preservedata a posted value replaces the value (text) or sets the
     * checked state (radio, checkbox).
     */
    public void doTag() {
        FormTagImpl form = getForm("cfinput");
        String posted = getPosted(form);
        if (posted != null) {
            if ("radio".equals(type) || "checkbox".equals(type)) {
                // The posted value is treated as a list, so a checkbox group sharing one name
                // works: posted "a,b" with value "b" gives ListFind 2, so checked. With no value,
                // the box is unchecked.
                checked = value != null && SmithList.ListFind(posted, value) > 0;
            } else if (!"password".equals(type) && !"file".equals(type)) {
                value = posted;
            }
        }
        StringBuffer tag = new StringBuffer("<input");
        FormTagImpl.attribute(tag, "type", type);
        FormTagImpl.attribute(tag, "name", name);
        FormTagImpl.attribute(tag, "value", value);
        FormTagImpl.attribute(tag, "size", size);
        FormTagImpl.attribute(tag, "maxlength", maxlength);
        FormTagImpl.attribute(tag, "onblur", onblur);
        FormTagImpl.attribute(tag, "onchange", onchange);
        FormTagImpl.attribute(tag, "onclick", onclick);
        FormTagImpl.attribute(tag, "onfocus", onfocus);
        // The checked flag reaches endTag only when the state is set; otherwise null is passed.
        FormTagImpl.write(smithContext, endTag(tag, checked ? "checked" : null).toString());
        // The field is added after its markup is written, so the form gets only fields that were
        // output.
        form.addField(this);
    }

    /**
     * One _smith_check call (form.js), or "" when the field has nothing to check.
     */
    public String getValidationJavaScript() {
        // A maxlength check needs both validate="maxlength" (any case) and a maxlength attribute;
        // maxlength alone only sets the HTML attribute.
        boolean hasMaxlength = "maxlength".equalsIgnoreCase(validate) && maxlength != null;
        if (!required && validate == null && range == null && pattern == null && onvalidate == null) {
            return "";
        }
        StringBuffer options = new StringBuffer("{");
        if (range != null) {
            // The added comma lets a single bound work: "5" becomes ["5"], so the upper bound is
            // missing. ",10" gives ["", "10"], so the lower bound is missing. "1,10" yields
            // "range: [1.0, 10.0]".
            String[] bounds = (range + ",").split(",");
            options.append("range: [").append(bound(bounds[0], "-Infinity")).append(", ")
                    .append(bound(bounds.length > 1 ? bounds[1] : "", "Infinity")).append("]");
        }
        if (pattern != null) {
            // The ", " separator goes in only once options holds more than the opening brace.
            options.append(options.length() > 1 ? ", " : "").append("pattern: ").append(FormTagImpl.jsString(pattern));
        }
        if (hasMaxlength) {
            options.append(options.length() > 1 ? ", " : "").append("maxlength: ").append(SmCast._intValue(maxlength));
        }
        // With no message, the text names the field, for example "Please enter a valid value for
        // age.".
        String text = (message != null) ? message : "Please enter a valid value for " + name + ".";
        return check(validate, options.append('}').toString(), text, onvalidate);
    }

    private static String bound(String text, String missing) {
        // A blank side becomes the JavaScript literal -Infinity or Infinity. Otherwise the number
        // goes through double, so "10" prints as "10.0".
        return (text.trim().length() == 0) ? missing : String.valueOf(SmCast._doubleValue(text.trim()));
    }
}
