/*
 * Runs a stored procedure through JDBC. During the tag body, procParam calls append entries to
 * params and ProcresultTagImpl appends name/number pairs to results. doTag then builds the call
 * text, binds or registers each param by its position in the list, and executes. It copies out
 * values into variables and walks every result of the statement. Statement and connection are
 * released in doTag's finally block, and only a run that succeeds is added to the request's list.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.db.DbManager;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.SmCast;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * cfstoredproc: "{call procedure(?,...)}" with one '?' per cfprocparam (in, out, inout); out
 * values go to the params' variables, the result sets to the cfprocresult names. The tag is kept
 * in DbManager's per-request list of stored procedures (debug output).
 */
public class StoredprocTagImpl extends AbstractTagImpl {

    private String procedure;
    private String datasource;
    /**
     * Stays -1 until doTag runs; then it covers preparing through walking all results, failures
     * included.
     */
    private long executionTime = -1;
    /** Object[]{type, variable, value, Integer sqlType, scale} */
    private List params = new ArrayList();
    /** Object[]{name, Integer resultset} */
    private List results = new ArrayList();

    public StoredprocTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setProcedure(Object procedure) {
        this.procedure = procedure == null ? null : SmCast._stringValue(procedure);
    }

    public void setDatasource(Object datasource) {
        this.datasource = datasource == null ? null : SmCast._stringValue(datasource);
    }

    /**
     * cfprocparam: type in (default), out or inout; the value of an in/inout param typed by cfsqltype.
     */
    public static void procParam(SmithContext ctx, Object type, Object variable, Object dbvarname, Object value,
            Object cfsqltype, Object maxlength, Object scale, Object isNull) {
        StoredprocTagImpl tag = (StoredprocTagImpl) ctx.getBaseTagStack().findBaseTagImpl("cfstoredproc");
        if (tag == null)
            throw new DatabaseException(new ErrMsg("error.db.param_outside", "cfprocparam", "cfstoredproc"));
        String direction = type == null ? "in" : SmCast._stringValue(type).toLowerCase();
        // An out param carries no input value, so every other direction is length-checked.
        if (!direction.equals("out"))
            QueryTagImpl.checkLength(value, maxlength);
        // A set isNull stores null as the value, which bind turns into SQL NULL; a null variable
        // means the out value is not copied anywhere.
        tag.params.add(new Object[]{direction, variable == null ? null : SmCast._stringValue(variable),
                SmCast._booleanValue(isNull) ? null : value, new Integer(QueryTagImpl.checkSqlType(cfsqltype)), scale});
    }

    void addResult(String name, int resultset) {
        // storeResult uses only the first entry for a given result number.
        results.add(new Object[]{name, new Integer(resultset)});
    }

    public void doTag() {
        StringBuffer call = new StringBuffer("{call ").append(procedure).append('(');
        // Adds one '?' per param in list order: three params give "{call p(?,?,?)}" and none give
        // "{call p()}".
        for (int i = 0; i < params.size(); i++)
            call.append(i == 0 ? "?" : ",?");
        call.append(")}");
        DbManager dbManager = ApplicationServices.getDbManager();
        Connection conn = dbManager.getConnection(datasource, smithContext.getRequest());
        CallableStatement statement = null;
        long start = System.currentTimeMillis();
        try {
            statement = conn.prepareCall(call.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            for (int i = 0; i < params.size(); i++) {
                Object[] param = (Object[]) params.get(i);
                int sqlType = ((Integer) param[3]).intValue();
                // Every direction except "out" is bound as input, and every direction except "in"
                // is registered as output, so "inout" is both.
                if (!param[0].equals("out"))
                    QueryTagImpl.bind(statement, i + 1, param[2], sqlType);
                if (!param[0].equals("in")) {
                    // A given scale is passed on with the type; otherwise the type alone is
                    // registered.
                    if (param[4] != null)
                        statement.registerOutParameter(i + 1, sqlType, SmCast._intValue(param[4]));
                    else
                        statement.registerOutParameter(i + 1, sqlType);
                }
            }
            boolean isResultSet = statement.execute();
            // out values first: some drivers (H2) read them from the first row of the first result,
            // which storeResult rewinds
            for (int i = 0; i < params.size(); i++) {
                Object[] param = (Object[]) params.get(i);
                if (!param[0].equals("in") && param[1] != null)
                    smithContext.setVar((String) param[1], cfValue(statement.getObject(i + 1)));
            }
            // The JDBC end test: results are exhausted only when there is no result set and the
            // update count is -1. The counter also advances for update counts, so after one update
            // count the first result set is number 2.
            for (int resultset = 1; isResultSet || statement.getUpdateCount() != -1; resultset++) {
                if (isResultSet)
                    storeResult(statement.getResultSet(), resultset);
                isResultSet = statement.getMoreResults();
            }
        } catch (SQLException e) {
            throw new DatabaseException(new ErrMsg("error.db.statement_failed", call.toString(), e.getMessage()), e);
        } finally {
            executionTime = System.currentTimeMillis() - start;
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException e) {
                log.error("Error closing statement: " + e);
            }
            dbManager.releaseConnection(datasource, conn);
        }
        List procedures = DbManager.getStoredProcedureList(smithContext.getRequest());
        if (procedures != null)
            procedures.add(this);
    }

    /**
     * Only result sets whose number has a cfprocresult become queries; the others are passed over
     * by getMoreResults.
     */
    private void storeResult(ResultSet resultSet, int resultset) throws SQLException {
        for (int i = 0; i < results.size(); i++) {
            Object[] result = (Object[]) results.get(i);
            if (((Integer) result[1]).intValue() == resultset) {
                // A cursor that has already moved (row > 0) is rewound, which the
                // scroll-insensitive call allows.
                if (resultSet.getRow() > 0)
                    resultSet.beforeFirst();
                SmithQuery query = new SmithQuery(resultSet);
                query.getSmithStorage().cacheAll();
                // the rows are read now: the next result closes this one
                query.getSmithStorage().setResultSet(null);
                smithContext.setVar((String) result[0], query);
                // The first matching entry wins, and later entries with the same number are never
                // used.
                return;
            }
        }
    }

    private static Object cfValue(Object value) {
        // Dates become SmithDateTime and everything else becomes a string, so null becomes "" and
        // a whole Double such as 3.0 becomes "3".
        return value instanceof java.util.Date ? new SmithDateTime(value) : SmCast._stringValue(value);
    }

    public String getProcedure() {
        return procedure;
    }

    public String getDatasource() {
        return datasource;
    }

    public long getExecutionTime() {
        return executionTime;
    }
}
