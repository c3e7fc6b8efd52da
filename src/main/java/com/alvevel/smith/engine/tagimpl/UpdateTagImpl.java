package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <cf_update>
 */
public class UpdateTagImpl extends AbstractInsertUpdateTagImpl {

    public UpdateTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    /**
     * Reads the primary key columns from JDBC metadata (schema tableowner; names in the case the
     * database stores them), each named as its key in columnsMap when one matches. Throws
     * ExpressionException when no key is found, and a DatabaseException when the metadata cannot
     * be read.
     */
    private List resolvePrimaryKeys() {
        List primaryKeys = new ArrayList();

        // Get data source:
         Connection conn = ApplicationServices.getDbManager().getConnection(datasource, smithContext.getRequest());

         DatabaseMetaData dbmd = null;
         ResultSet rs = null;
         try {
             dbmd = conn.getMetaData();
             // getPrimaryKeys(String catalog, String schema, String table);
             rs = dbmd.getPrimaryKeys(null, dbName(dbmd, tableowner), dbName(dbmd, tablename));

             if (rs != null) {
                 while (rs.next()) {
                     String primaryKey = rs.getString("COLUMN_NAME");
                     for (Iterator it = columnsMap.keySet().iterator(); primaryKey != null && it.hasNext();) {
                         String column = (String) it.next();
                         if (column.equalsIgnoreCase(primaryKey)) primaryKey = column;
                     }
                     if (primaryKey != null) {
                         primaryKeys.add(primaryKey);
                     }
                 }
             }

             if (primaryKeys.size() == 0) {
                 // Could not find primary keys. Generate exception.
                 throw new ExpressionException(new ErrMsg("error.tag.update.noprimarykey", tablename));
             }

         } catch (SQLException sex) {
             throw new DatabaseException(new ErrMsg("error.db.primarykeys", tablename, sex.getMessage()), sex);
           } finally {
             if (rs != null) {
                 try {
                     rs.close();
                 } catch (SQLException sex) {
                     log.error(new StringBuffer("Error closing resultset: ").append(sex.toString()).toString());
                 }
             }

             // The connection is released in every case, including when the no-primary-key
             // exception is thrown.
             ApplicationServices.getDbManager().releaseConnection(datasource, conn);
             conn = null;
         }

         return primaryKeys;
    }

    /**
     * Builds the statement and appends values to queryParams in placeholder order: set columns in
     * map order, then key columns in key order. For example, columns {id, name, age} with key id
     * give "update T set name = ?,age = ? where id = ?" and params [name, age, id].
     */
    protected String generateSqlStatement() {

        // Get primary key(s) for data source / table:
        List primaryKeys = resolvePrimaryKeys();

        StringBuffer columnsSB = new StringBuffer();
        StringBuffer wherePartSB = new StringBuffer().append(" where ");

        StringBuffer sqlSB = new StringBuffer();

        // Iterate over columns:
        Iterator it = columnsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
  
            // Key columns are left out of the set part; they appear only in the where part.
            if ((primaryKeys != null) && !primaryKeys.contains(entry.getKey())) {
                // Regular columns not used by the where part of the query.
                // Append this column to the update set part:
                columnsSB.append((String) entry.getKey()).append(" = ?,");
                queryParams.add(entry.getValue());
            }
        }

        // Iterate over the primary keys to add them to the "where" part:
        for (int i=0 ; primaryKeys != null && i<primaryKeys.size() ; i++) {
            String primaryKey = (String) primaryKeys.get(i);
            wherePartSB.append(primaryKey).append(" = ? ");
            if (i < primaryKeys.size()-1) {
                wherePartSB.append(" and ");
            }
            queryParams.add(columnsMap.get(primaryKey));
         }

        // Remove the trailing comma of the set part:
        trimLastComma(columnsSB);

        sqlSB.append("update ").append(getFullyQualifiedTableName()).append(" set ").append(columnsSB).append(wherePartSB);

        // trim removes the space left after the last "= ? ".
        return sqlSB.toString().trim();
    }

}
