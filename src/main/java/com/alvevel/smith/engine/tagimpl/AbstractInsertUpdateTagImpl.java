/*
 * Turns posted form fields into one INSERT or UPDATE and runs it as a prepared statement. doTag
 * first fills columnsMap from the form scope. It uses either the formfields list or, when that is
 * absent, the form keys that match columns read from the JDBC metadata. It then asks the subclass
 * for the SQL, binds queryParams in order and executes the statement. columnsMap and queryParams
 * are instance state cleared at the start of each doTag, so the subclass must fill queryParams
 * while generateSqlStatement runs.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.db.DbManager;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Base of cfinsert and cfupdate: the form fields (those listed in formfields, else those that name
 * a column of the table, in any case) become
 * columnsMap (name to value); the subclass builds the SQL with '?' for each value it appends to
 * queryParams, and doTag runs it as a prepared statement.
 */
public abstract class AbstractInsertUpdateTagImpl extends AbstractTagImpl {

    /**
     * Passed to DbManager for both connections: the metadata lookup and the statement itself.
     */
    protected String datasource;
    protected String tablename;
    /**
     * Used twice: as the schema pattern in the metadata lookup, after dbName adjusts its case, and
     * as a prefix in the qualified table name.
     */
    protected String tableowner;
    protected String tablequalifier;
    protected String username;
    protected String password;
    /**
     * Comma-separated field names; when set, no metadata lookup happens and the names are not
     * checked against the table's columns.
     */
    protected String formfields;

    /**
     * A LinkedHashMap keeps the formfields order or the form scope's iteration order, so the
     * column order in the generated SQL follows it.
     */
    protected Map columnsMap = new LinkedHashMap();
    protected List queryParams = new ArrayList();

    public AbstractInsertUpdateTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setTableowner(String tableowner) {
        this.tableowner = tableowner;
    }

    public void setTablequalifier(String tablequalifier) {
        this.tablequalifier = tablequalifier;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFormfields(String formfields) {
        this.formfields = formfields;
    }

    /**
     * @return the SQL statement, with one '?' per element of queryParams, in order.
     */
    protected abstract String generateSqlStatement();

    public void doTag() {
        Map form = smithContext.getFormScope();
        // Clearing both collections keeps a reused instance from carrying columns or parameters
        // over from an earlier run.
        columnsMap.clear();
        queryParams.clear();
        if (formfields != null) {
            // StringTokenizer skips empty tokens and trim removes spaces. For example, " id,,name
            // , x" gives "id", "name" and "x", and "x" is dropped if it was not posted.
            for (StringTokenizer st = new StringTokenizer(formfields, ","); st.hasMoreTokens();) {
                String name = st.nextToken().trim();
                if (form.containsKey(name)) {
                    columnsMap.put(name, form.get(name));
                }
            }
        } else {
            // Opens and releases its own connection, separate from the one used for the statement
            // below.
            Set columns = getTableColumns();
            for (Iterator it = form.entrySet().iterator(); it.hasNext();) {
                Map.Entry field = (Map.Entry) it.next();
                // "fieldnames" is never used as a column even if the table has one. The match
                // ignores case, but columnsMap keeps the form key's spelling: "FirstName" matches
                // a column "FIRSTNAME" and stays "FirstName".
                if (!"fieldnames".equals(field.getKey()) && columns.contains(field.getKey())) {
                    columnsMap.put(field.getKey(), field.getValue());
                }
            }
        }
        // The SQL must be generated before the binding loop, because the subclass fills
        // queryParams during this call.
        String sql = generateSqlStatement();
        DbManager dbManager = ApplicationServices.getDbManager();
        Connection conn = dbManager.getConnection(datasource, smithContext.getRequest());
        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(sql);
            for (int i = 0; i < queryParams.size(); i++) {
                // JDBC parameters are 1-based, so list element i binds to '?' number i + 1.
                statement.setObject(i + 1, queryParams.get(i));
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            // The message carries both the SQL text and the driver's message; the finally block
            // still closes and releases.
            throw new DatabaseException(new ErrMsg("error.db.statement_failed", sql, e.getMessage()), e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                // Close failures are only logged, so releaseConnection still runs and an exception
                // already thrown is not replaced.
                log.error("Error closing statement: " + e);
            }
            dbManager.releaseConnection(datasource, conn);
        }
    }

    /**
     * @return the column names of tablename (schema tableowner), compared case-insensitively; a
     *         SQLException is only logged, leaving the set empty or partial.
     */
    private Set getTableColumns() {
        // CASE_INSENSITIVE_ORDER makes contains() ignore case.
        Set columns = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        DbManager dbManager = ApplicationServices.getDbManager();
        Connection conn = dbManager.getConnection(datasource, smithContext.getRequest());
        try {
            DatabaseMetaData dbmd = conn.getMetaData();
            // A null catalog and a null column pattern mean every column of the matching table.
            // Schema and table arguments are JDBC patterns, so '_' and '%' in them act as
            // wildcards.
            ResultSet rs = dbmd.getColumns(null, dbName(dbmd, tableowner), dbName(dbmd, tablename), null);
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
            rs.close();
        } catch (SQLException e) {
            log.error("Error retrieving meta data: " + e);
        } finally {
            dbManager.releaseConnection(datasource, conn);
        }
        return columns;
    }

    /**
     * Matches how the database stores unquoted identifiers so the metadata lookup finds the table.
     * "orders" becomes "ORDERS" on an upper-case store, "orders" on a lower-case one, and is left
     * as is otherwise; upper case is checked first.
     */
    protected static String dbName(DatabaseMetaData dbmd, String name) throws SQLException {
        return name == null ? null : dbmd.storesUpperCaseIdentifiers() ? name.toUpperCase()
                : dbmd.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
    }

    /**
     * Removes a trailing comma.
     */
    protected void trimLastComma(StringBuffer sb) {
        // On an empty buffer last is -1, so the guard avoids charAt(-1).
        int last = sb.length() - 1;
        if (last >= 0 && sb.charAt(last) == ',') {
            sb.setLength(last);
        }
    }

    /**
     * @return [tablequalifier.][tableowner.]tablename
     */
    protected String getFullyQualifiedTableName() {
        StringBuffer name = new StringBuffer();
        // Empty strings are skipped like null, so no stray dot appears. For example, qualifier
        // null, owner "dbo" and table "t" give "dbo.t".
        if (tablequalifier != null && tablequalifier.length() > 0) {
            name.append(tablequalifier).append('.');
        }
        if (tableowner != null && tableowner.length() > 0) {
            name.append(tableowner).append('.');
        }
        return name.append(tablename).toString();
    }
}
