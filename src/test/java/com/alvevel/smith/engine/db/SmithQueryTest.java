package com.alvevel.smith.engine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class SmithQueryTest {

	private final SmithContext ctx = new SmithContext();

	private Object call(String name, Object... args) {
		return ctx.callFunction(new Object[] { name }, args, 0);
	}

	@Test
	public void queryBuiltByFunctionsIsReadByColumnAndRow() {
		SmithQuery q = (SmithQuery) call("QueryNew", "name, Size");
		assertEquals(new Integer(2), call("QueryAddRow", q, "2"));
		call("QuerySetCell", q, "name", "a", new Integer(1));
		call("QuerySetCell", q, "NAME", "b");
		call("QuerySetCell", q, "size", new Integer(7), new Integer(1));
		ctx.setVar("q", q);
		assertEquals(new Integer(2), ctx.getVar("q.recordcount"));
		assertEquals("name,size", ctx.getVar("q.columnlist"));
		assertEquals("b", ctx.getVar("q.name[2]"));
		assertEquals(new Integer(7), ctx.getVar("q.size[1]"));
		assertEquals("", ctx.getVar("q.size[2]"));
		QueryColumn names = (QueryColumn) ctx.getVar("q.name");
		q.setCurrentRow(2);
		assertEquals("b", names.toString());
		assertEquals(new Integer(2), call("ArrayLen", names));
		assertEquals("a;b", call("ValueList", names, ";"));
		assertEquals("'7',''", call("QuotedValueList", ctx.getVar("q.size")));
		ctx.setVar("q.size[2]", "9");
		assertEquals("9", q.getCellValue("size", 2));
		ctx.setVar("q.size", "10");
		assertEquals("10", q.getCellValue("size", 2));
	}

	@Test
	public void addedColumnAndRowsArePaddedWithEmptyCells() {
		SmithQuery q = SmithQuery.QueryNew("a");
		SmithQuery.QueryAddRow(q);
		SmithArray values = new SmithArray();
		values.add("x");
		values.add("y");
		assertEquals(new Integer(2), call("QueryAddColumn", q, "b", values));
		assertEquals(2, values.size());
		assertEquals(2, q.getRecordCount());
		assertEquals("", q.getCellValue("a", 2));
		assertEquals("x,y", SmithQuery.ValueList((QueryColumn) q.getElement("b"), ","));
		assertEquals(Boolean.TRUE, call("IsQuery", q));
	}

	@Test
	public void cellsOutsideTheQueryAreErrors() {
		SmithQuery q = SmithQuery.QueryNew("a");
		SmithQuery.QueryAddRow(q, 2);
		try {
			call("QuerySetCell", q, "a", "v", new Integer(3));
			fail();
		} catch (ExpressionException e) {
			assertEquals(new ErrMsg("error.list.index_out_of_range", new Integer(3), new Integer(1), new Integer(2)).toString(), e.getMessage());
		}
		try {
			SmithQuery.QuerySetCell(q, "b", "v");
			fail();
		} catch (DatabaseException e) {
			assertEquals(new ErrMsg("error.db.invalidcolumn", "b").toString(), e.getMessage());
		}
		assertEquals(null, q.getElement("b"));
		assertEquals("", ((QueryColumn) q.getElement("a")).get(0));
	}

	@Test
	public void unscopedColumnsInAQueryLoopReadAndWriteTheCurrentRow() {
		SmithQuery q = SmithQuery.QueryNew("id");
		SmithQuery.QueryAddRow(q, 2);
		SmithQuery.QuerySetCell(q, "id", "x", 1);
		ctx.addLoopingQuery(q, 1, 0);
		q.setCurrentRow(1);
		assertEquals("x", ctx.get("ID"));
		assertEquals(new Integer(1), ctx.get("currentrow"));
		q.setCurrentRow(2);
		ctx.put("id", "y");
		assertEquals("y", q.getCellValue("id", 2));
		ctx.removeLoopingQuery();
	}

	@Test
	public void queryOverAResultSetReadsRowsWhenAskedAndKeepsThemAfterClosing() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:h2:mem:r2query");
		try {
			Statement st = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st.execute("create table t(id int, name varchar(10))");
			st.execute("insert into t values (1, 'one'), (2, 'two'), (3, 'three')");
			SmithQuery q = new SmithQuery(st.executeQuery("select id, name from t order by id"));
			assertEquals("id,name", q.getColumnList());
			assertEquals(3, q.getRecordCount());
			assertEquals("two", q.getCellValue("name", 2));
			q.closeAll();
			assertTrue(st.isClosed());
			assertEquals("three", q.getCellValue("NAME", 3));
			assertEquals("1", q.getCellValue("id", 1));
		} finally {
			c.close();
		}
	}

	@Test
	public void clobColumnTakesAddedRowsAndSetCells() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:h2:mem:r2clob");
		try {
			SmithQuery q = new SmithQuery(c.createStatement().executeQuery("select cast('one' as clob) as doc"));
			SmithQuery.QueryAddRow(q, 2);
			SmithQuery.QuerySetCell(q, "doc", "two", 2);
			assertEquals("one|two|", q.getCellValue("doc", 1) + "|" + q.getCellValue("doc", 2) + "|" + q.getCellValue("doc", 3));
		} finally {
			c.close();
		}
	}
}
