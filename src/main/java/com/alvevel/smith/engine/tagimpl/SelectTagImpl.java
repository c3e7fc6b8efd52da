package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.engine.cfutil.SmithFormatting;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.util.SmCast;

/**
 * cfselect (the "select" template): pre() writes the select element and the options of the query,
 * the body adds its own options, doTag() closes it and gives the form the required check.
 */
public class SelectTagImpl extends AbstractFieldTagImpl {

    private boolean multiple;
    private Object query;
    private String selected;
    private String value;
    private String display;
    private transient FormTagImpl form;

    public SelectTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setMultiple(Object multiple) {
        this.multiple = SmCast._booleanValue(multiple);
    }

    public void setQuery(Object query) {
        this.query = query;
    }

    public void setSelected(Object selected) {
        this.selected = SmOp._str(selected);
    }

    public void setValue(Object value) {
        this.value = SmOp._str(value);
    }

    public void setDisplay(Object display) {
        this.display = SmOp._str(display);
    }

    /**
     * Writes the select tag and one option per query row (value column, display column, defaulting to
     * the value column); with preservedata the posted values are the selected ones.
     */
    public void pre() {
        form = getForm("cfselect");
        String posted = getPosted(form);
        if (posted != null) {
            selected = posted;
        }
        StringBuffer tag = new StringBuffer("<select");
        FormTagImpl.attribute(tag, "name", name);
        FormTagImpl.attribute(tag, "size", size);
        FormTagImpl.attribute(tag, "onchange", onchange);
        FormTagImpl.attribute(tag, "onfocus", onfocus);
        endTag(tag, multiple ? "multiple" : null).append('\n');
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
        return check(null, "{}", text, null);
    }
}
