package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cfinput (the "input" template): writes the input element inside its cfform and gives the form the
 * field's check (required, validate, range, pattern, maxlength, onvalidate, onerror).
 */
public class InputTagImpl extends AbstractTagImpl implements ValidatableTag {

    private String type = "text";
    private String name;
    private String value;
    private String onblur;
    private String onchange;
    private String onclick;
    private String onfocus;
    private boolean required;
    private String range;
    private String validate;
    private String onvalidate;
    private String pattern;
    private String message;
    private String onerror;
    private String size;
    private String maxlength;
    private boolean checked;
    private String passthrough;
    private Map customAttributes = new LinkedHashMap();

    public InputTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setType(Object type) {
        this.type = (type == null) ? "text" : SmCast._stringValue(type).toLowerCase();
    }

    public void setName(Object name) {
        this.name = FormTagImpl.stringOrNull(name);
    }

    public void setValue(Object value) {
        this.value = FormTagImpl.stringOrNull(value);
    }

    public void setOnblur(Object onblur) {
        this.onblur = FormTagImpl.stringOrNull(onblur);
    }

    public void setOnchange(Object onchange) {
        this.onchange = FormTagImpl.stringOrNull(onchange);
    }

    public void setOnclick(Object onclick) {
        this.onclick = FormTagImpl.stringOrNull(onclick);
    }

    public void setOnfocus(Object onfocus) {
        this.onfocus = FormTagImpl.stringOrNull(onfocus);
    }

    public void setRequired(Object required) {
        this.required = SmCast._booleanValue(required);
    }

    public void setRange(Object range) {
        this.range = FormTagImpl.stringOrNull(range);
    }

    public void setValidate(Object validate) {
        this.validate = FormTagImpl.stringOrNull(validate);
    }

    public void setOnvalidate(Object onvalidate) {
        this.onvalidate = FormTagImpl.stringOrNull(onvalidate);
    }

    public void setPattern(Object pattern) {
        this.pattern = FormTagImpl.stringOrNull(pattern);
    }

    public void setMessage(Object message) {
        this.message = FormTagImpl.stringOrNull(message);
    }

    public void setOnerror(Object onerror) {
        this.onerror = FormTagImpl.stringOrNull(onerror);
    }

    public void setSize(Object size) {
        this.size = FormTagImpl.stringOrNull(size);
    }

    public void setMaxlength(Object maxlength) {
        this.maxlength = FormTagImpl.stringOrNull(maxlength);
    }

    public void setChecked(Object checked) {
        this.checked = SmCast._booleanValue(checked);
    }

    public void setPassthrough(Object passthrough) {
        this.passthrough = FormTagImpl.stringOrNull(passthrough);
    }

    /**
     * An attribute cfinput does not know, written as is.
     */
    public void addAttribute(String name, Object value) {
        customAttributes.put(name, value);
    }

    /**
     * Writes the element; with preservedata a posted value replaces the value (text) or sets the
     * checked state (radio, checkbox).
     */
    public void doTag() {
        FormTagImpl form = FormTagImpl.getForm(smithContext, "cfinput");
        if (name == null) {
            throw new ApplicationException(new ErrMsg("error.tag.attribute_required", "name"));
        }
        if (form.isPreservedata() && smithContext.getFormScope().containsKey(name)) {
            String posted = SmCast._stringValue(smithContext.getFormScope().get(name));
            if ("radio".equals(type) || "checkbox".equals(type)) {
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
        for (Iterator it = customAttributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            FormTagImpl.attribute(tag, (String) entry.getKey(), entry.getValue());
        }
        if (checked) {
            tag.append(" checked");
        }
        if (passthrough != null) {
            tag.append(' ').append(passthrough);
        }
        FormTagImpl.write(smithContext, tag.append('>').toString());
        form.addField(this);
    }

    /**
     * One _smith_check call (form.js), or "" when the field has nothing to check.
     */
    public String getValidationJavaScript() {
        boolean hasMaxlength = "maxlength".equalsIgnoreCase(validate) && maxlength != null;
        if (!required && validate == null && range == null && pattern == null && onvalidate == null) {
            return "";
        }
        StringBuffer options = new StringBuffer("{");
        if (range != null) {
            String[] bounds = (range + ",").split(",");
            options.append("range: [").append(bound(bounds[0], "-Infinity")).append(", ")
                    .append(bound(bounds.length > 1 ? bounds[1] : "", "Infinity")).append("]");
        }
        if (pattern != null) {
            options.append(options.length() > 1 ? ", " : "").append("pattern: ").append(FormTagImpl.jsString(pattern));
        }
        if (hasMaxlength) {
            options.append(options.length() > 1 ? ", " : "").append("maxlength: ").append(SmCast._intValue(maxlength));
        }
        String text = (message != null) ? message : "Please enter a valid value for " + name + ".";
        return new StringBuffer("if (!_smith_check(f, ").append(FormTagImpl.jsString(name)).append(", ").append(required)
                .append(", ").append(validate == null ? "null" : FormTagImpl.jsString(validate)).append(", ")
                .append(options.append('}')).append(", ").append(FormTagImpl.jsString(text)).append(", ")
                .append(onerror == null ? "null" : onerror).append(", ").append(onvalidate == null ? "null" : onvalidate)
                .append(")) return false;\n").toString();
    }

    private static String bound(String text, String missing) {
        return (text.trim().length() == 0) ? missing : String.valueOf(SmCast._doubleValue(text.trim()));
    }
}
