package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.cfutil.SmithComplexVariable;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * CF query: its columns live in a SmithStorage as QueryColumns, rows are numbered from 1. As a
 * variable it gives q.recordcount, q.currentrow, q.columnlist (lower-case names, QueryUtil) and a
 * column q.col (whose text is the cell of the current row) or one cell q.col[row].
 */
public class SmithQuery implements SmithComplexVariable {

	static Logger log = Logger.getLogger(SmithQuery.class);

	private SmithStorage smithStorage;
	private int currentRow = 1;

	/**
	 * A query over a JDBC result, read into the columns as rows are asked for. Counting the rows
	 * before the end is read needs a scrollable result set.
	 */
	public SmithQuery(ResultSet resultSet) {
		smithStorage = new SmithStorage(this);
		smithStorage.setResultSet(resultSet);
	}

	/**
	 * An empty query with the columns of a comma-separated list.
	 */
	public SmithQuery(String columnList) {
		this((ResultSet) null);
		// without a result set this only makes the row count known: 0
		smithStorage.calculateDbRowSize();
		smithStorage.addColumnList(columnList);
	}

	public SmithStorage getSmithStorage() {
		return smithStorage;
	}

	public int getRecordCount() {
		return smithStorage.getTotalRowNumber();
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	/**
	 * The column names, lower-case, in column order.
	 */
	public List getAllColumnsList() {
		return smithStorage.getColumns();
	}

	public String getColumnList() {
		return smithStorage.getAllColumnNames();
	}

	public Object getCellValue(String columnName, int row) {
		return smithStorage.getCellValue(columnName, row);
	}

	public void setCell(String columnName, Object value, int row) {
		smithStorage.setCell(columnName, value, row);
	}

	/**
	 * Whether an unscoped name inside a query loop belongs to this query: a column, recordcount,
	 * currentrow or columnlist.
	 */
	public boolean isDefinedInQuery(String name) {
		return isProperty(name) || smithStorage.getColumn(name) != null;
	}

	private static boolean isProperty(String name) {
		return QueryUtil.QUERY_PARAM_RECORDCOUNT.equalsIgnoreCase(name) || QueryUtil.QUERY_PARAM_CURRENTROW.equalsIgnoreCase(name)
				|| QueryUtil.QUERY_PARAM_COLUMNLIST.equalsIgnoreCase(name);
	}

	/**
	 * An unscoped name inside a query loop: the cell of the current row, or a query property.
	 */
	public Object get(String name) {
		return isProperty(name) ? getElement(name) : getCellValue(name, currentRow);
	}

	public Object getElement(String key) {
		if (QueryUtil.QUERY_PARAM_RECORDCOUNT.equalsIgnoreCase(key))
			return new Integer(getRecordCount());
		if (QueryUtil.QUERY_PARAM_CURRENTROW.equalsIgnoreCase(key))
			return new Integer(currentRow);
		if (QueryUtil.QUERY_PARAM_COLUMNLIST.equalsIgnoreCase(key))
			return getColumnList();
		return smithStorage.getColumn(key);
	}

	/**
	 * q.col = v sets the cell of the current row, q.col[row] = v that of the row.
	 */
	public Object defineVar(List propSequence, Object value) {
		if (propSequence.size() > 2)
			throw new ExpressionException(new ErrMsg("error.expression.not_complex_variable", propSequence.get(1), getClass().getName()));
		int row = propSequence.size() == 2 ? SmCast._intValue(propSequence.get(1)) : currentRow;
		QuerySetCell(this, (String) propSequence.get(0), value, row);
		return value;
	}

	/**
	 * Reads the rest of the result (the query stays usable after the request) and closes the
	 * result set and its statement.
	 */
	public void closeAll() {
		ResultSet resultSet = smithStorage.getResultSet();
		if (resultSet == null)
			return;
		smithStorage.cacheAll();
		try {
			Statement statement = resultSet.getStatement();
			resultSet.close();
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			log.warn("*** Error closing query result: " + e.toString());
		}
		smithStorage.setResultSet(null);
	}

	public static SmithQuery QueryNew(String columnList) {
		return new SmithQuery(columnList);
	}

	/**
	 * Adds rows of empty cells; returns the new row count.
	 */
	public static int QueryAddRow(SmithQuery query, int rows) {
		query.smithStorage.addRows(rows);
		return query.getRecordCount();
	}

	public static int QueryAddRow(SmithQuery query) {
		return QueryAddRow(query, 1);
	}

	public static boolean QuerySetCell(SmithQuery query, String columnName, Object value, int row) {
		int count = query.getRecordCount();
		if (row < 1 || row > count)
			throw new ExpressionException(new ErrMsg("error.list.index_out_of_range", new Integer(row), new Integer(1), new Integer(count)));
		query.setCell(columnName, value, row);
		return true;
	}

	/**
	 * Sets the cell in the last row.
	 */
	public static boolean QuerySetCell(SmithQuery query, String columnName, Object value) {
		return QuerySetCell(query, columnName, value, query.getRecordCount());
	}

	/**
	 * Adds a column holding the array's values (a copy); the shorter of column and rows is padded
	 * with "". Returns the column count.
	 */
	public static int QueryAddColumn(SmithQuery query, String columnName, SmithArray values) {
		return query.smithStorage.addColumn(columnName, SmithArray.Copy(values));
	}

	public static boolean IsQuery(Object value) {
		return value instanceof SmithQuery;
	}

	public static String ValueList(QueryColumn column, String delimiter) {
		return column.getSmithQuery().smithStorage.makeValueList(column.getName(), delimiter, false);
	}

	public static String QuotedValueList(QueryColumn column, String delimiter) {
		return column.getSmithQuery().smithStorage.makeValueList(column.getName(), delimiter, true);
	}
}
