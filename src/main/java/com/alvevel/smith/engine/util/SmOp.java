package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.cfutil.SmithComplexVariable;
import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.db.LoopingQueryInfo;
import com.alvevel.smith.engine.db.QueryColumn;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ErrorLocation;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.pages.PageUtil;
import com.alvevel.smith.engine.servlets.SmithServlet;
import com.alvevel.smith.engine.tagimpl.TryCatchTagImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Runtime helpers of the generated page code: the CF operators, variable paths, page breaks
 * (cfabort, cfexit), try/catch, switch, loops, cfparam, cfthrow and the other core tags.
 * CF values are Objects; numbers come out as Double and conditions as Boolean.
 */
public final class SmOp {

    /** Thrown by cfabort, cfexit and cflocation once the PageBreakHandler flag is set; runPage ends the page. */
    public static final class Break extends Error {
        static final long serialVersionUID = 1L;

        Break() {
            super("page break", null, false, false);
        }
    }

    /** The exception of cfthrow: its own type, error code, detail and extended info. */
    public static class ThrownException extends BaseException {
        static final long serialVersionUID = 1L;
        private String type, errorCode, detail, extendedInfo;

        public ThrownException(String type, String message, String detail, String errorCode, String extendedInfo) {
            super(message == null ? "" : message);
            this.type = (type == null || type.length() == 0) ? "application" : type;
            this.detail = detail == null ? "" : detail;
            this.errorCode = errorCode == null ? "" : errorCode;
            this.extendedInfo = extendedInfo == null ? "" : extendedInfo;
        }

        public String getExceptionType() { return type; }
        public String getErrorCode() { return errorCode; }
        public String getDetail() { return detail; }
        public String getExtendedInfo() { return extendedInfo; }
    }

    private static final Break BREAK = new Break();
    private static final String CAUGHT = SmOp.class.getName() + ".caught";

    private SmOp() {
    }

    // ---- operators ----

    private static Double num(double d) {
        return new Double(d);
    }

    private static double d(Object o) {
        return SmCast._doubleValue(_simple(o));
    }

    private static long l(Object o) {
        return (long) d(o);
    }

    private static boolean b(Object o) {
        return SmCast._booleanValue(_simple(o));
    }

    private static String s(Object o) {
        return SmCast._stringValue(o);
    }

    private static ExpressionException divByZero() {
        return new ExpressionException(new ErrMsg("error.expression.division_by_zero"));
    }

    public static Object _add(Object a, Object b) { return num(d(a) + d(b)); }
    public static Object _sub(Object a, Object b) { return num(d(a) - d(b)); }
    public static Object _mul(Object a, Object b) { return num(d(a) * d(b)); }
    public static Object _pow(Object a, Object b) { return num(Math.pow(d(a), d(b))); }
    public static Object _neg(Object a) { return num(-d(a)); }
    public static Object _cat(Object a, Object b) { return s(a).concat(s(b)); }
    public static Object _not(Object a) { return Boolean.valueOf(!b(a)); }
    public static Object _xor(Object a, Object b) { return Boolean.valueOf(b(a) != b(b)); }
    public static Object _eqv(Object a, Object b) { return Boolean.valueOf(b(a) == b(b)); }
    public static Object _imp(Object a, Object b) { return Boolean.valueOf(!b(a) || b(b)); }
    public static Object _eq(Object a, Object b) { return Boolean.valueOf(compare(a, b) == 0); }
    public static Object _neq(Object a, Object b) { return Boolean.valueOf(compare(a, b) != 0); }
    public static Object _lt(Object a, Object b) { return Boolean.valueOf(compare(a, b) < 0); }
    public static Object _lte(Object a, Object b) { return Boolean.valueOf(compare(a, b) <= 0); }
    public static Object _gt(Object a, Object b) { return Boolean.valueOf(compare(a, b) > 0); }
    public static Object _gte(Object a, Object b) { return Boolean.valueOf(compare(a, b) >= 0); }

    public static Object _div(Object a, Object b) {
        double y = d(b);
        if (y == 0) throw divByZero();
        return num(d(a) / y);
    }

    /** MOD: both operands as integers (truncated); the sign follows the dividend. */
    public static Object _mod(Object a, Object b) {
        long y = l(b);
        if (y == 0) throw divByZero();
        return num(l(a) % y);
    }

    /** Integer division (\): both operands as integers (truncated). */
    public static Object _idiv(Object a, Object b) {
        long y = l(b);
        if (y == 0) throw divByZero();
        return num(l(a) / y);
    }

    /** CONTAINS, case-insensitive: true when b occurs in a. */
    public static Object _contains(Object a, Object b) {
        return Boolean.valueOf(s(a).toLowerCase().indexOf(s(b).toLowerCase()) >= 0);
    }

    public static Object _notContains(Object a, Object b) {
        return Boolean.valueOf(!((Boolean) _contains(a, b)).booleanValue());
    }

    /** Query columns and other simple wrappers give their (current) text. */
    private static Object _simple(Object o) {
        if (o instanceof QueryColumn) o = ((QueryColumn) o).getCurrentValue();
        if (o == null) return "";
        if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof SmithDateTime) return o;
        return (o instanceof Map || o instanceof List) ? o : s(o);
    }

    private static boolean isNum(Object o) {
        return o instanceof Number || o instanceof Boolean || SmithDecision.IsNumeric(o);
    }

    private static SmithDateTime date(Object o) {
        if (o instanceof SmithDateTime) return (SmithDateTime) o;
        return (o instanceof String && SmithDateTime.isDate((String) o)) ? new SmithDateTime((String) o) : null;
    }

    /**
     * CF comparison: dates when one side is a date and the other converts to one, numbers when both
     * are numeric (booleans count as 1/0), booleans when one side is a boolean, else strings ignoring
     * case.
     */
    public static int compare(Object a, Object b) {
        a = _simple(a);
        b = _simple(b);
        if (a instanceof SmithDateTime || b instanceof SmithDateTime) {
            SmithDateTime x = date(a), y = date(b);
            if (x != null && y != null) return SmithDateTime.dateCompare(x, y);
        }
        if (isNum(a) && isNum(b)) {
            double x = d(a), y = d(b);
            return x < y ? -1 : (x > y ? 1 : 0);
        }
        if ((a instanceof Boolean || b instanceof Boolean) && SmithDecision.isBoolean(s(a)) && SmithDecision.isBoolean(s(b))) {
            return (b(a) ? 1 : 0) - (b(b) ? 1 : 0);
        }
        return s(a).compareToIgnoreCase(s(b));
    }

    // ---- values and variables ----

    /** A statement made of an expression only. */
    public static Object _eval(Object value) {
        return value;
    }

    /** String value that keeps null (absent attributes). */
    public static String _str(Object o) {
        return (o == null) ? null : s(o);
    }

    /** A value written into the SQL of cfquery: single quotes doubled. */
    public static String _sql(Object o) {
        return s(o).replace("'", "''");
    }

    /** Splits a variable name like "a.b[1]" into its path. */
    public static String[] _names(Object name) {
        if (name == null) throw new ApplicationException(new ErrMsg("error.tag.attribute_required", "name"));
        StringTokenizer st = new StringTokenizer(s(name), ".[]");
        String[] path = new String[st.countTokens()];
        for (int i = 0; i < path.length; i++) path[i] = st.nextToken();
        if (path.length == 0) throw new ExpressionException(new ErrMsg("error.expression.variable_not_defined", s(name)));
        return path;
    }

    /**
     * Assignment. A path whose head already holds a struct or array (a scope, an argument, a var
     * local, a page variable) is defined inside that value; anything else goes through the context.
     * A query column gives the value of its current row.
     */
    public static Object _set(SmithContext ctx, String[] path, Object value) {
        if (value instanceof QueryColumn) value = ((QueryColumn) value).getCurrentValue();
        if (path.length > 1) {
            Object head = ctx.get(path[0]);
            if (head instanceof SmithComplexVariable && head != ctx) {
                ((SmithComplexVariable) head).defineVar(Arrays.asList(path).subList(1, path.length), SmCast._nvl(value));
                return value;
            }
        }
        ctx.setVar(path, value);
        return value;
    }

    /** cfparam: sets the default when the variable is undefined, then checks the type. */
    public static void _param(SmithContext ctx, Object name, Object type, Object defaultValue) {
        String[] path = _names(name);
        if (!ctx.isVariableDefined(s(name))) {
            if (defaultValue == null) throw new ExpressionException(new ErrMsg("error.expression.variable_not_defined", s(name)));
            _set(ctx, path, defaultValue);
        }
        String t = _str(type);
        if (t != null && !_isType(ctx.getVar(path), t)) {
            throw new ExpressionException(new ErrMsg("error.tag.param.invalid_type", s(name), t));
        }
    }

    private static boolean _isType(Object v, String type) {
        String t = type.toLowerCase();
        if ("any".equals(t)) return true;
        if ("array".equals(t)) return v instanceof List;
        if ("struct".equals(t)) return v instanceof Map;
        if ("query".equals(t)) return v instanceof SmithQuery;
        if ("numeric".equals(t)) return SmithDecision.IsNumeric(_simple(v));
        if ("boolean".equals(t)) return v instanceof Boolean || isNum(_simple(v)) || SmithDecision.isBoolean(s(v));
        if ("date".equals(t)) return v instanceof SmithDateTime || (v instanceof String && SmithDateTime.isDate((String) v));
        if ("string".equals(t)) return !(v instanceof Map || v instanceof List || v instanceof SmithQuery);
        if ("uuid".equals(t)) return s(v).matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{16}");
        if ("variablename".equals(t)) return s(v).matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
        throw new ExpressionException(new ErrMsg("error.tag.param.unknown_type", type));
    }

    // ---- page breaks ----

    /** cfabort; showerror makes it an error instead. */
    public static Throwable _abort(SmithContext ctx, Object showError) {
        if (showError != null) return new ApplicationException(new ErrMsg("error.tag.abort", s(showError)));
        PageBreakHandler.initiatePageAbort(ctx);
        return BREAK;
    }

    /** cfexit: ends the custom tag page (method exittag, exittemplate or loop); outside a custom tag it aborts. */
    public static Throwable _exit(SmithContext ctx, Object method) {
        if (ctx.get("thistag") == null) return _abort(ctx, null);
        PageBreakHandler.initiatePageExit(ctx, _str(method));
        return BREAK;
    }

    /** After anything that ran another page: goes on with the break that page started. */
    public static void _checkBreak(SmithContext ctx) {
        if (PageBreakHandler.isPageBreak(ctx) || PageBreakHandler.isPageExit(ctx)) throw BREAK;
    }

    // ---- try / catch / throw ----

    public static boolean _isBreak(Throwable t) {
        return t instanceof Break;
    }

    /** Marks t as the exception being handled (for cfrethrow); returns the one it hides. */
    public static Object _enterCatch(SmithContext ctx, Throwable t) {
        Object previous = ctx.getRequest().getAttribute(CAUGHT);
        ctx.getRequest().setAttribute(CAUGHT, t);
        return previous;
    }

    public static void _leaveCatch(SmithContext ctx, Object previous) {
        ctx.getRequest().setAttribute(CAUGHT, previous);
    }

    public static Throwable _rethrow(SmithContext ctx) {
        Throwable t = (Throwable) ctx.getRequest().getAttribute(CAUGHT);
        return (t != null) ? t : new ApplicationException(new ErrMsg("error.tag.rethrow"));
    }

    /**
     * cfcatch type matching: "any" (or none) catches all; otherwise the exception type ignoring case,
     * a custom type "a.b" also catching "a.b.c", or the name of a Java class of the exception or of its causes.
     */
    public static boolean _catches(Throwable t, Object type) {
        String ty = _str(type);
        if (ty == null || ty.length() == 0 || "any".equalsIgnoreCase(ty)) return true;
        if (t instanceof BaseException) {
            String et = ((BaseException) t).getExceptionType();
            if (et != null && (et.equalsIgnoreCase(ty) || et.toLowerCase().startsWith(ty.toLowerCase() + "."))) return true;
        }
        for (Throwable x = t; x != null; x = x.getCause()) {
            for (Class c = x.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equalsIgnoreCase(ty)) return true;
            }
        }
        return false;
    }

    /** Defines the cfcatch structure (or varName) for t, with the detail of a cfthrow; the page records t at its CFML position. */
    public static void _defineCatch(SmithContext ctx, Throwable t, String varName) {
        ErrorLocation at = PageUtil.getErrorLocation(t);
        PageRuntimeInfo page = RequestRuntimeInfo.getInstance(ctx.getRequest()).getCurrentPageInfo();
        if (at != null && page != null) page.setPosition(at.getRow(), at.getColumn());
        TryCatchTagImpl.defineCatchStructure(ctx, (t instanceof Exception) ? (Exception) t : new BaseException(t), varName);
        if (t instanceof ThrownException) {
            Map cfcatch = (Map) ctx.getVar(varName == null ? "cfcatch" : varName);
            cfcatch.put("detail", ((ThrownException) t).getDetail());
            cfcatch.put("extendedinfo", ((ThrownException) t).getExtendedInfo());
        }
    }

    /** cfthrow: the given Java exception object, or a ThrownException. */
    public static Throwable _throw(Object type, Object message, Object detail, Object errorCode, Object extendedInfo,
            Object object) {
        if (object instanceof Throwable) return (Throwable) object;
        return new ThrownException(_str(type), _str(message), _str(detail), _str(errorCode), _str(extendedInfo));
    }

    // ---- switch ----

    /** Script switch: index of the case whose label equals value, -1 for default. */
    public static int _switch(Object value, Object[] labels, int[] cases) {
        for (int i = 0; i < labels.length; i++) {
            if (compare(value, labels[i]) == 0) return cases[i];
        }
        return -1;
    }

    /** cfcase: value is a list (delimiters default ","), one element of which must equal the switch value. */
    public static boolean _caseList(Object value, Object caseValue, Object delimiters) {
        String[] items = _listItems(caseValue, delimiters);
        for (int i = 0; i < items.length; i++) {
            if (compare(value, items[i]) == 0) return true;
        }
        return items.length == 0 && s(value).length() == 0;
    }

    // ---- loops and queries ----

    /** List elements (empty ones skipped); "" or null delimiters mean ",". */
    public static String[] _listItems(Object list, Object delimiters) {
        String delims = _str(delimiters);
        StringTokenizer st = new StringTokenizer(s(list), (delims == null || delims.length() == 0) ? "," : delims);
        String[] items = new String[st.countTokens()];
        for (int i = 0; i < items.length; i++) items[i] = st.nextToken();
        return items;
    }

    /** Keys of a struct (for cfloop collection and for-in), values of an array. */
    public static Object[] _keys(Object collection) {
        if (collection instanceof Map) return new ArrayList(((Map) collection).keySet()).toArray();
        if (collection instanceof List) return ((List) collection).toArray();
        throw new ExpressionException(new ErrMsg("error.expression.not_complex_variable", s(collection), String.valueOf(collection == null ? null : collection.getClass().getName())));
    }

    /** The query of a query/output loop: the query itself or the name of a variable holding it. */
    public static SmithQuery _query(SmithContext ctx, Object query) {
        Object q = (query instanceof String) ? ctx.getVar(_names(query)) : query;
        if (!(q instanceof SmithQuery)) throw new ExpressionException(new ErrMsg("error.tag.not_a_query", s(query)));
        return (SmithQuery) q;
    }

    public static int _startRow(Object startRow) {
        return startRow == null ? 1 : Math.max(1, SmCast._intValue(startRow));
    }

    /** Last row from startrow and maxrows (with startrow null, maxrows is the end row); 0 (no maxrows) means all rows. */
    public static int _endRow(Object startRow, Object maxRows) {
        return maxRows == null ? 0 : _startRow(startRow) + SmCast._intValue(maxRows) - 1;
    }

    /** A grouped query output: adds the grouping level (case-sensitive unless told otherwise). */
    public static void _group(LoopingQueryInfo info, Object group, Object caseSensitive) {
        if (group != null) info.addGroupingLevel(s(group).trim().toLowerCase(), caseSensitive == null || SmCast._booleanValue(caseSensitive));
    }

    /** Moves an output loop to its i-th step: a group (its first row) when grouped, else row i. */
    public static void _row(LoopingQueryInfo info, int i) {
        if (info.getGroupingLevelCount() > 0) {
            info.setCurrentLevelGroupIndex(i);
            info.getQuery().setCurrentRow(info.getCurrentGroupFromIndex());
        } else {
            info.getQuery().setCurrentRow(i);
        }
    }

    /** The looping query of an enclosing grouped cfoutput, whose rows a plain cfoutput repeats; else null. */
    public static LoopingQueryInfo _grouped(SmithContext ctx) {
        LoopingQueryInfo info = ctx.getLoopingQueryInfo();
        return (info != null && info.getGroupingLevelCount() > 0) ? info : null;
    }

    // ---- other tags ----

    /** cfsetting: enablecfoutputonly counts up (yes) or down (no); showdebugoutput for the request. */
    public static void _setting(SmithContext ctx, Object outputOnly, Object showDebug, Object requestTimeout) {
        if (outputOnly != null) ctx.setEnableCfOutputOnly(SmCast._booleanValue(outputOnly));
        if (showDebug != null) {
            ctx.getRequest().setAttribute(SmithServlet.SHOWDEBUG_OUTPUT_REQUEST_PARAM_NAME, Boolean.valueOf(SmCast._booleanValue(showDebug)));
        }
        if (requestTimeout != null) RequestRuntimeInfo.getInstance(ctx.getRequest()).setRequestTimeout(SmCast._doubleValue(requestTimeout));
    }

    /** Once per loop iteration: past the request's cfsetting requesttimeout deadline, an error ends the page. */
    public static void _checkTimeout(SmithContext ctx) {
        RequestRuntimeInfo r = RequestRuntimeInfo.getInstance(ctx.getRequest());
        if (r.getDeadline() != 0 && System.currentTimeMillis() > r.getDeadline())
            throw new ApplicationException(new ErrMsg("error.request.timeout", SmCast._stringValue(new Double(r.getRequestTimeout()))));
    }
}
