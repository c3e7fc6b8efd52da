/*
 * Runs a cfquery in steps that must come in order. First, pre() swaps the context's writer for a
 * buffer, so the tag body writes SQL text into it. Then endBody() restores the writer, and doTag()
 * executes the buffered text as a prepared statement. While the body still writes into that
 * buffer, the static queryParam() finds the enclosing cfquery and appends a placeholder to the
 * text and a value to params together, so placeholder n binds to element n-1. The static helpers
 * checkSqlType, checkLength and bind are shared with StoredprocTagImpl.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.db.DbManager;
import com.alvevel.smith.engine.db.QueryUtil;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.SmCast;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * cfquery: pre() captures the body's output as the SQL text (cfqueryparam writes '?' and adds a
 * bind value), doTag() runs it on the data source and stores the SmithQuery under name. The tag
 * is kept in DbManager's per-request list (debug output, closing at request end).
 */
public class QueryTagImpl extends AbstractTagImpl {

    private String name;
    private String datasource;
    private String sql;
    private SmithQuery query;
    /**
     * Stays -1 until doTag runs; afterwards it holds the milliseconds spent preparing, binding and
     * executing, even when execution failed.
     */
    private long executionTime = -1;
    /**
     * Non-null only between pre() and the first endBody(), so it doubles as the flag that the
     * capture is still active.
     */
    private Writer savedOut;
    private StringWriter sqlOut;
    /** bind values: Object[]{value, Integer sqlType} */
    private List params = new ArrayList();

    public QueryTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setName(Object name) {
        this.name = name == null ? null : SmCast._stringValue(name);
    }

    public void setDatasource(Object datasource) {
        this.datasource = datasource == null ? null : SmCast._stringValue(datasource);
    }

    public void pre() {
        // The previous writer is saved before the swap so endBody can put it back; everything
        // written after this, cfqueryparam marks included, goes into sqlOut.
        savedOut = smithContext.getOut();
        sqlOut = new StringWriter();
        smithContext.setOut(sqlOut);
        smithContext.setCfqueryContext(true);
    }

    /**
     * Ends the capture of the SQL text; the template calls it in a finally block (doTag too).
     */
    public void endBody() {
        // The guard lets both the template's finally block and doTag call this without restoring
        // the writer and the context flag twice.
        if (savedOut != null) {
            smithContext.setOut(savedOut);
            smithContext.setCfqueryContext(false);
            savedOut = null;
        }
    }

    public void doTag() {
        endBody();
        // The capture is ended first, so later page output goes to the page again even if the
        // query fails.
        sql = sqlOut.toString().trim();
        DbManager dbManager = ApplicationServices.getDbManager();
        boolean keepConnection = ApplicationServices.getInstanceConfig().getDBSource(datasource).keepConnectionDuringRequest();
        Connection conn = dbManager.getConnection(datasource, smithContext.getRequest());
        PreparedStatement statement = null;
        long start = System.currentTimeMillis();
        try {
            // Scroll-insensitive and read-only, so the result set can be repositioned rather than
            // only read forward.
            statement = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            for (int i = 0; i < params.size(); i++) {
                Object[] param = (Object[]) params.get(i);
                // JDBC indexes start at 1, and params holds values in the order their marks were
                // written, so element i binds to the (i+1)th '?'.
                bind(statement, i + 1, param[0], ((Integer) param[1]).intValue());
            }
            // A false result means an update count or no result, so the statement is closed at
            // once and the variable gets a SmithQuery built from an empty string.
            if (statement.execute()) {
                // the rows are read as they are asked for while the request keeps the connection
                query = new SmithQuery(statement.getResultSet());
                // Otherwise closeAll runs here, before the finally block hands the connection
                // back.
                if (!keepConnection)
                    query.closeAll();
            } else {
                query = new SmithQuery("");
                statement.close();
            }
        } catch (SQLException e) {
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException ce) {
                log.error("Error closing statement: " + ce);
            }
            // Closing is tried first and its own failure is only logged, so the thrown error
            // carries the SQL text and the original driver message.
            throw new DatabaseException(new ErrMsg("error.db.statement_failed", sql, e.getMessage()), e);
        } finally {
            // Timing and connection release happen on success and failure alike; a failed query
            // never reaches the registration and variable steps below.
            executionTime = System.currentTimeMillis() - start;
            dbManager.releaseConnection(datasource, conn);
        }
        List queries = DbManager.getQueryList(smithContext.getRequest());
        // When the request has no query list, the tag is simply not recorded.
        if (queries != null)
            queries.add(this);
        // Without a name the query still runs and is recorded, but no variable is set.
        if (name != null)
            smithContext.setVar(name, query);
    }

    /**
     * cfqueryparam: writes '?' (or "?,?,..." for a list) into the SQL of the enclosing cfquery and
     * adds the values, typed by cfsqltype (CF_SQL_CHAR when absent).
     */
    public static void queryParam(SmithContext ctx, Object cfsqltype, Object value, Object maxlength, Object isNull, Object list, Object separator) {
        QueryTagImpl tag = (QueryTagImpl) ctx.getBaseTagStack().findBaseTagImpl("cfquery");
        if (tag == null)
            throw new DatabaseException(new ErrMsg("error.db.param_outside", "cfqueryparam", "cfquery"));
        // The type is checked before the null flag, so an unknown cfsqltype fails even for a null
        // parameter.
        int sqlType = checkSqlType(cfsqltype);
        StringBuffer marks = new StringBuffer("?");
        if (SmCast._booleanValue(isNull)) {
            // A null parameter adds one SQL NULL, whatever value was passed.
            tag.params.add(new Object[]{null, new Integer(sqlType)});
        } else if (SmCast._booleanValue(list)) {
            String sep = separator == null ? "," : SmCast._stringValue(separator);
            // StringTokenizer treats each character of sep as a delimiter and skips empty items.
            // For example, "a,,b" gives two items, the marks "?,?" and two params; an empty value
            // gives no marks and no params.
            StringTokenizer st = new StringTokenizer(SmCast._stringValue(value), sep);
            marks.setLength(0);
            while (st.hasMoreTokens()) {
                String item = st.nextToken();
                // maxlength applies to each item separately, not to the whole list.
                checkLength(item, maxlength);
                tag.params.add(new Object[]{item, new Integer(sqlType)});
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        } else {
            checkLength(value, maxlength);
            tag.params.add(new Object[]{value, new Integer(sqlType)});
        }
        try {
            // During the cfquery body the current writer is the tag's sqlOut buffer, so the marks
            // become part of the SQL text.
            ctx.getOut().write(marks.toString());
        } catch (IOException e) {
            throw new BaseException(e);
        }
    }

    static int checkSqlType(Object cfsqltype) {
        // No cfsqltype means Types.CHAR, which bind sends with setString.
        if (cfsqltype == null)
            return Types.CHAR;
        String type = SmCast._stringValue(cfsqltype);
        if (!QueryUtil.isValidCfSqlType(type))
            throw new DatabaseException(new ErrMsg("error.db.invalid_sqltype", type, QueryUtil.getListOfValidCfSqlTypes()));
        return QueryUtil.getSqlType(type);
    }

    static void checkLength(Object value, Object maxlength) {
        // Compares the length of the string form, so a null value counts as "" and passes. For
        // example, maxlength "5" with value "abcdef" gives 6 > 5 and throws.
        if (maxlength != null && SmCast._stringValue(value).length() > SmCast._intValue(maxlength))
            throw new DatabaseException(new ErrMsg("error.db.maxlength", SmCast._stringValue(value), SmCast._stringValue(maxlength)));
    }

    /**
     * Sets a CF value as a parameter of the given JDBC type (null value: SQL NULL).
     */
    static void bind(PreparedStatement statement, int index, Object value, int sqlType) throws SQLException {
        if (value == null) {
            statement.setNull(index, sqlType);
            return;
        }
        switch (sqlType) {
        case Types.BIT:
            statement.setBoolean(index, SmCast._booleanValue(value));
            break;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            statement.setInt(index, SmCast._intValue(value));
            break;
        case Types.BIGINT:
            // Goes through a double and truncates, so "12.7" binds as 12.
            statement.setLong(index, (long) SmCast._doubleValue(value));
            break;
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            statement.setDouble(index, SmCast._doubleValue(value));
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 binds as 0.1
            // and not as its exact binary expansion.
            statement.setBigDecimal(index, BigDecimal.valueOf(SmCast._doubleValue(value)));
            break;
        case Types.DATE:
            statement.setDate(index, new java.sql.Date(toTimestamp(value).getTime()));
            break;
        case Types.TIME:
            statement.setTime(index, new java.sql.Time(toTimestamp(value).getTime()));
            break;
        case Types.TIMESTAMP:
            statement.setTimestamp(index, toTimestamp(value));
            break;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.CLOB:
            statement.setString(index, SmCast._stringValue(value));
            break;
        default:
            // Types without a case get the raw value, and the driver picks the mapping by its Java
            // type.
            statement.setObject(index, value);
        }
    }

    static Timestamp toTimestamp(Object value) {
        // Any java.util.Date, java.sql subclasses included, is copied by its millisecond value.
        if (value instanceof java.util.Date)
            return new Timestamp(((java.util.Date) value).getTime());
        SmithDateTime date = value instanceof SmithDateTime ? (SmithDateTime) value : new SmithDateTime(SmCast._stringValue(value));
        String text = date.toString(); // {ts 'YYYY-MM-DD hh:mm:ss'}
        // Strips the five-character prefix "{ts '" and the two-character suffix "'}", leaving the
        // bare text that Timestamp.valueOf parses.
        return Timestamp.valueOf(text.substring(5, text.length() - 2));
    }

    public SmithQuery getQuery() {
        return query;
    }

    public String getName() {
        return name;
    }

    public String getDatasource() {
        return datasource;
    }

    public String getSql() {
        return sql;
    }

    public int getRecordCount() {
        // Returns 0 until doTag has set a query, including when execution failed.
        return query == null ? 0 : query.getRecordCount();
    }

    public long getExecutionTime() {
        return executionTime;
    }
}
