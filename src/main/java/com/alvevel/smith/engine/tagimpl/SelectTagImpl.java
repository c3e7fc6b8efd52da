package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithFormatting;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cfselect (the "select" template): pre() writes the select element and the options of the query,
 * the body adds its own options, doTag() closes it and gives the form the required check.
 */
public class SelectTagImpl extends AbstractTagImpl implements ValidatableTag {

    private String name;
    private boolean required;
    private String message;
    private String onerror;
    private String size;
    private String onchange;
    private String onfocus;
    private boolean multiple;
    private Object query;
    private String selected;
    private String value;
    private String display;
    private String passthrough;
    private Map customAttributes = new LinkedHashMap();
    private transient FormTagImpl form;

    public SelectTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setName(Object name) {
        this.name = FormTagImpl.stringOrNull(name);
    }

    public void setRequired(Object required) {
        this.required = SmCast._booleanValue(required);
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

    public void setOnchange(Object onchange) {
        this.onchange = FormTagImpl.stringOrNull(onchange);
    }

    public void setOnfocus(Object onfocus) {
        this.onfocus = FormTagImpl.stringOrNull(onfocus);
    }

    public void setMultiple(Object multiple) {
        this.multiple = SmCast._booleanValue(multiple);
    }

    public void setQuery(Object query) {
        this.query = query;
    }

    public void setSelected(Object selected) {
        this.selected = FormTagImpl.stringOrNull(selected);
    }

    public void setValue(Object value) {
        this.value = FormTagImpl.stringOrNull(value);
    }

    public void setDisplay(Object display) {
        this.display = FormTagImpl.stringOrNull(display);
    }

    public void setPassthrough(Object passthrough) {
        this.passthrough = FormTagImpl.stringOrNull(passthrough);
    }

    public void addAttribute(String name, Object value) {
        customAttributes.put(name, value);
    }

    /**
     * Writes the select tag and one option per query row (value column, display column, defaulting to
     * the value column); with preservedata the posted values are the selected ones.
     */
    public void pre() {
        form = FormTagImpl.getForm(smithContext, "cfselect");
        if (name == null) {
            throw new ApplicationException(new ErrMsg("error.tag.attribute_required", "name"));
        }
        if (form.isPreservedata() && smithContext.getFormScope().containsKey(name)) {
            selected = SmCast._stringValue(smithContext.getFormScope().get(name));
        }
        StringBuffer tag = new StringBuffer("<select");
        FormTagImpl.attribute(tag, "name", name);
        FormTagImpl.attribute(tag, "size", size);
        FormTagImpl.attribute(tag, "onchange", onchange);
        FormTagImpl.attribute(tag, "onfocus", onfocus);
        for (Iterator it = customAttributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            FormTagImpl.attribute(tag, (String) entry.getKey(), entry.getValue());
        }
        if (multiple) {
            tag.append(" multiple");
        }
        if (passthrough != null) {
            tag.append(' ').append(passthrough);
        }
        tag.append(">\n");
        if (query != null) {
            SmithQuery rows = (SmithQuery) ((query instanceof String) ? smithContext.getVar((String) query) : query);
            rows.getSmithStorage().cacheAll();
            String valueColumn = (value == null) ? display : value;
            String displayColumn = (display == null) ? valueColumn : display;
            for (int row = 1; row <= rows.getRecordCount(); row++) {
                String optionValue = SmCast._stringValue(rows.getCellValue(valueColumn, row));
                tag.append("<option");
                FormTagImpl.attribute(tag, "value", optionValue);
                if (selected != null && SmithList.ListFind(selected, optionValue) > 0) {
                    tag.append(" selected");
                }
                tag.append('>').append(SmithFormatting.htmlEditFormat(SmCast._stringValue(rows.getCellValue(displayColumn, row))))
                        .append("</option>\n");
            }
        }
        FormTagImpl.write(smithContext, tag.toString());
    }

    public void doTag() {
        FormTagImpl.write(smithContext, "</select>");
        form.addField(this);
    }

    /**
     * A required select must have a selected option with a non-empty value.
     */
    public String getValidationJavaScript() {
        if (!required) {
            return "";
        }
        String text = (message != null) ? message : "Please select a value for " + name + ".";
        return new StringBuffer("if (!_smith_check(f, ").append(FormTagImpl.jsString(name)).append(", true, null, {}, ")
                .append(FormTagImpl.jsString(text)).append(", ").append(onerror == null ? "null" : onerror)
                .append(", null)) return false;\n").toString();
    }
}
