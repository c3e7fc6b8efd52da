package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What cfinput and cfselect share: the attributes both know, custom attributes, the enclosing form
 * and the _smith_check call of their validation script.
 */
public abstract class AbstractFieldTagImpl extends AbstractTagImpl implements ValidatableTag {

    protected String name;
    protected boolean required;
    protected String message;
    protected String onerror;
    protected String size;
    protected String onchange;
    protected String onfocus;
    private String passthrough;
    private Map customAttributes = new LinkedHashMap();

    public AbstractFieldTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setName(Object name) {
        this.name = SmOp._str(name);
    }

    public void setRequired(Object required) {
        this.required = SmCast._booleanValue(required);
    }

    public void setMessage(Object message) {
        this.message = SmOp._str(message);
    }

    public void setOnerror(Object onerror) {
        this.onerror = SmOp._str(onerror);
    }

    public void setSize(Object size) {
        this.size = SmOp._str(size);
    }

    public void setOnchange(Object onchange) {
        this.onchange = SmOp._str(onchange);
    }

    public void setOnfocus(Object onfocus) {
        this.onfocus = SmOp._str(onfocus);
    }

    public void setPassthrough(Object passthrough) {
        this.passthrough = SmOp._str(passthrough);
    }

    /**
     * An attribute the tag does not know, written as is.
     */
    public void addAttribute(String name, Object value) {
        customAttributes.put(name, value);
    }

    /**
     * The enclosing cfform of a field that has a name.
     */
    protected FormTagImpl getForm(String tagName) {
        FormTagImpl form = FormTagImpl.getForm(smithContext, tagName);
        if (name == null) {
            throw new ApplicationException(new ErrMsg("error.tag.attribute_required", "name"));
        }
        return form;
    }

    /**
     * The posted value of the field when the form preserves data and the field was posted, else null.
     */
    protected String getPosted(FormTagImpl form) {
        if (form.isPreservedata() && smithContext.getFormScope().containsKey(name)) {
            return SmCast._stringValue(smithContext.getFormScope().get(name));
        }
        return null;
    }

    /**
     * Ends the start tag: the custom attributes, the flag (e.g. "checked") when set, passthrough and '>'.
     */
    protected StringBuffer endTag(StringBuffer tag, String flag) {
        for (Iterator it = customAttributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            FormTagImpl.attribute(tag, (String) entry.getKey(), entry.getValue());
        }
        if (flag != null) {
            tag.append(' ').append(flag);
        }
        if (passthrough != null) {
            tag.append(' ').append(passthrough);
        }
        return tag.append('>');
    }

    /**
     * One _smith_check call (form.js); validate and onvalidate may be null.
     */
    protected String check(String validate, String options, String text, String onvalidate) {
        return new StringBuffer("if (!_smith_check(f, ").append(FormTagImpl.jsString(name)).append(", ").append(required)
                .append(", ").append(validate == null ? "null" : FormTagImpl.jsString(validate)).append(", ")
                .append(options).append(", ").append(FormTagImpl.jsString(text)).append(", ")
                .append(onerror == null ? "null" : onerror).append(", ").append(onvalidate == null ? "null" : onvalidate)
                .append(")) return false;\n").toString();
    }
}
