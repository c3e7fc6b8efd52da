/*
 * Writes a form element and collects its fields' validation into one JavaScript function per form.
 * pre writes the opening tag and picks the function name and default form name. Fields found via
 * getForm between pre and doTag hand their check text to addField. doTag closes the element, wraps
 * the collected checks in the function and appends it to a list kept in the request.
 * getAllFormsValidationJS later joins form.js with every function in that list.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.cfutil.SmithFormatting;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import jodd.io.FileUtil;

/**
 * cfform: writes the form element and gathers the validation script of its cfinput and cfselect
 * children into one check function per form; SmithServlet puts all of them, after form.js, into the
 * page's head.
 */
public class FormTagImpl extends AbstractTagImpl {

    /**
     * Request attribute holding a List of finished check functions, one per completed form.
     */
    private static final String SCRIPTS = FormTagImpl.class.getName() + ".scripts";
    private static final String FORM_JS = "_javascript/form.js";

    private String name;
    private String action;
    private String method;
    private String enctype;
    private String onsubmit;
    private String passthrough;
    private String id;
    private String target;
    private String style;
    private String cssClass;
    private String onreset;
    /**
     * Read by fields through isPreservedata to decide whether to refill posted values.
     */
    private boolean preservedata;
    /**
     * Named in pre and used again in doTag, so pre must run first.
     */
    private transient String checkFunction;
    /**
     * A LinkedHashSet drops identical check texts and keeps them in the order first added.
     */
    private transient Set checks = new LinkedHashSet();

    public FormTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMethod(String method) {
        this.method = (method == null) ? "post" : method;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public void setOnsubmit(String onsubmit) {
        this.onsubmit = onsubmit;
    }

    public void setPassthrough(String passthrough) {
        this.passthrough = passthrough;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void setOnreset(String onreset) {
        this.onreset = onreset;
    }

    public void setPreservedata(String preservedata) {
        this.preservedata = SmCast._booleanValue(preservedata);
    }

    public boolean isPreservedata() {
        return preservedata;
    }

    /**
     * Writes the opening form tag; the form posts to the current page unless an action is given and
     * its submit runs the check function first.
     */
    public void pre() {
        HttpServletRequest request = smithContext.getRequest();
        // The index is the number of forms already finished in the request plus one. With two
        // forms done, this one becomes _smith_checkform_3 and, unless named, CFForm_3.
        int index = getScripts(request).size() + 1;
        checkFunction = "_smith_checkform_" + index;
        if (name == null) {
            name = "CFForm_" + index;
        }
        if (action == null) {
            // Defaults to the current URI plus its query string, for example "/app/p.cfm?id=5".
            action = request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
        }
        StringBuffer tag = new StringBuffer("<form");
        attribute(tag, "name", name);
        // The id falls back to the name, so both attributes are present.
        attribute(tag, "id", id == null ? name : id);
        attribute(tag, "action", action);
        // The setter already maps null to "post"; this covers pre running when setMethod was never
        // called.
        attribute(tag, "method", method == null ? "post" : method);
        attribute(tag, "enctype", enctype);
        attribute(tag, "target", target);
        attribute(tag, "style", style);
        attribute(tag, "class", cssClass);
        attribute(tag, "onreset", onreset);
        // The check runs first, and a false result stops the submit before the page's own
        // onsubmit. For example, onsubmit "doX()" gives "if (!_smith_checkform_1(this)) return
        // false; doX()", HTML-escaped by attribute.
        attribute(tag, "onsubmit", "if (!" + checkFunction + "(this)) return false;" + (onsubmit == null ? "" : " " + onsubmit));
        if (passthrough != null) {
            // Passthrough is appended raw, with no escaping.
            tag.append(' ').append(passthrough);
        }
        write(smithContext, tag.append('>').toString());
    }

    /**
     * Called by the fields of the form: their check, once per distinct text.
     */
    public void addField(ValidatableTag field) {
        String js = field.getValidationJavaScript();
        // Fields with nothing to check add no entry.
        if (js.length() > 0) {
            checks.add(js);
        }
    }

    public void doTag() {
        write(smithContext, "</form>");
        // The parameter is named f because the _smith_check calls built in
        // AbstractFieldTagImpl.check refer to f.
        StringBuffer js = new StringBuffer("function ").append(checkFunction).append("(f) {\n");
        for (Iterator it = checks.iterator(); it.hasNext();) {
            js.append(it.next());
        }
        // Added even with no checks, since the onsubmit handler always calls this function; it
        // then just returns true.
        getScripts(smithContext.getRequest()).add(js.append("return true;\n}\n").toString());
    }

    /**
     * The script to put in the page: form.js and the check functions of all forms of the request, or
     * "" when the request wrote no form.
     */
    public static String getAllFormsValidationJS(ServletRequest request) {
        List scripts = (List) request.getAttribute(SCRIPTS);
        // When no form ran, the result is "", so nothing is added to the head.
        if (scripts == null || scripts.isEmpty()) {
            return "";
        }
        StringBuffer result = new StringBuffer("<script type=\"text/javascript\">\n");
        try {
            // form.js is read from disk on every call; an IOException becomes an
            // ApplicationException.
            result.append(FileUtil.readString(request.getServletContext().getRealPath(SmithResources.getInternalResourcePath(FORM_JS))));
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
        for (Iterator it = scripts.iterator(); it.hasNext();) {
            result.append(it.next());
        }
        return result.append("</script>").toString();
    }

    private static List getScripts(ServletRequest request) {
        List scripts = (List) request.getAttribute(SCRIPTS);
        if (scripts == null) {
            scripts = new ArrayList();
            request.setAttribute(SCRIPTS, scripts);
        }
        return scripts;
    }

    /**
     * The enclosing cfform of a field tag; a field outside a form is an error.
     */
    static FormTagImpl getForm(SmithContext smithContext, String tagName) {
        // The form is looked up on the base tag stack by tag name; any result that is not a
        // FormTagImpl counts as no form.
        ITagImpl form = smithContext.getBaseTagStack().findBaseTagImpl("cfform");
        if (!(form instanceof FormTagImpl)) {
            throw new ApplicationException(new ErrMsg("error.tag.form.no_form", tagName));
        }
        return (FormTagImpl) form;
    }

    /**
     * Appends name="value" (HTML-escaped) when the value is not null.
     */
    static void attribute(StringBuffer tag, String name, Object value) {
        if (value != null) {
            // The value goes through _stringValue, then HTML escaping, so quotes cannot end the
            // attribute.
            tag.append(' ').append(name).append("=\"").append(SmithFormatting.htmlEditFormat(SmCast._stringValue(value))).append('"');
        }
    }

    /**
     * A JavaScript string literal in single quotes.
     */
    static String jsString(String s) {
        StringBuffer sb = new StringBuffer("'");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Quote and backslash get a backslash, line breaks become \n and \r, and '<' becomes
            // \x3c so text such as "</script>" cannot close the script element. For example, "it's
            // <b>" gives 'it\'s \x3cb>'.
            if (ch == '\'' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch == '\n') {
                sb.append("\\n");
            } else if (ch == '\r') {
                sb.append("\\r");
            } else if (ch == '<') {
                sb.append("\\x3c");
            } else {
                sb.append(ch);
            }
        }
        return sb.append('\'').toString();
    }

    static void write(SmithContext smithContext, String text) {
        try {
            // Writes to the context's output; an IOException becomes an unchecked
            // ApplicationException.
            smithContext.getOut().write(text);
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }
}
