/*
 * Builds the SQL text of an insert from the column map. Each value is added to queryParams in the
 * same iteration that writes its placeholder, so parameter positions match the column order.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.el.SmithContext;

import java.util.Iterator;
import java.util.Map;

/**
 * <cfinsert>: "insert into T (a,b) values (?,?)" with the values of columnsMap in map order.
 */
public class InsertTagImpl extends AbstractInsertUpdateTagImpl {

    public InsertTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    protected String generateSqlStatement() {
        StringBuffer columnsSB = new StringBuffer();
        StringBuffer valuesSB = new StringBuffer();
        // A single pass keeps column name, "?" and parameter aligned. Iterating the map twice
        // could reorder them in some map types.
        for (Iterator it = columnsMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            columnsSB.append((String) entry.getKey()).append(',');
            valuesSB.append("?,");
            queryParams.add(entry.getValue());
        }
        // Each loop step leaves a trailing comma, and trimLastComma drops it before the lists are
        // wrapped in parentheses.
        trimLastComma(columnsSB);
        trimLastComma(valuesSB);
        return new StringBuffer("insert into ").append(getFullyQualifiedTableName()).append(" (").append(columnsSB)
                .append(") values (").append(valuesSB).append(')').toString();
    }
}
