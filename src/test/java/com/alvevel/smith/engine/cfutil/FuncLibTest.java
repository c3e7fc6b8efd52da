/*
 * Calls CF built-in functions by name through SmithContext.callFunction, as pages do, and checks
 * both the results and the exact messages of the ExpressionExceptions they throw. One test uses
 * reflection on FuncLib to check that every public method is registered in SmithFunctions under
 * its lowercase name plus its arity. Other tests work directly on SmithArray, SmithStruct,
 * SmithOrderedStruct and dotted variable paths set and read through the context. Arguments are
 * passed as Strings, Integers or Doubles on purpose, so the tests also cover argument conversion.
 */
package com.alvevel.smith.engine.cfutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.el.SmithFunctions;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;

/**
 * CF functions called by name the way pages call them: SmithContext.callFunction finds them in
 * SmithFunctions (FuncLib) and SmCast converts the arguments.
 */
public class FuncLibTest {

	/**
	 * JUnit 4 creates a new instance for each test method, so variables set with setVar never
	 * carry over from one test to another.
	 */
	private final SmithContext ctx = new SmithContext();

	private Object call(String name, Object... args) {
		// The function name goes in as a one-element array, and the arguments are passed through
		// unchanged.
		return ctx.callFunction(new Object[] { name }, args, 0);
	}

	/**
	 * The AssertionError thrown by fail is not an ExpressionException, so it escapes the catch and
	 * a call that does not fail still fails the test.
	 */
	private void assertError(ErrMsg expected, String name, Object... args) {
		try {
			call(name, args);
			fail(name + " should fail");
		} catch (ExpressionException e) {
			assertEquals(expected.toString(), e.getMessage());
		}
	}

	@Test
	public void everyDelegateIsRegisteredUnderItsOwnNameAndArity() {
		Set keys = new HashSet();
		Method[] methods = FuncLib.class.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (!Modifier.isPublic(methods[i].getModifiers()))
				continue;
			Class[] types = methods[i].getParameterTypes();
			// A trailing SmithContext parameter does not count towards arity; for example, a
			// public method Foo(String, int, SmithContext) gives the key "foo2".
			int arity = types.length - (types.length > 0 && types[types.length - 1] == SmithContext.class ? 1 : 0);
			String key = methods[i].getName().toLowerCase() + arity;
			// Set.add returns false for a key it already holds, so two overloads with the same
			// name and the same CF arity fail here.
			assertTrue("two delegates for " + key, keys.add(key));
			// The registry must return exactly this Method, not another overload that happens to
			// match by name.
			assertEquals(methods[i], SmithFunctions.getInstance().findFunction(key).getMethod());
		}
		// The list of names keeps its CF spelling, so the check uses "CreateUUID" rather than a
		// lowercase key.
		assertTrue(SmithFunctions.getAllFunctionsNames().contains("CreateUUID"));
	}

	@Test
	public void strings() {
		assertEquals(new Integer(5), call("Len", "hello"));
		// The start "2" and count 3.0 are converted to whole numbers: three characters from
		// position 2 of "hello" are "ell".
		assertEquals("ell", call("mid", "hello", "2", new Double(3)));
		assertEquals(new Integer(2), call("Find", "b", "abc"));
		// the 4-argument Replace is the one with a scope
		assertEquals("x-x-x", call("Replace", "a-a-a", "a", "x", "all"));
		assertEquals("x-a-a", call("Replace", "a-a-a", "a", "x"));
		// Positions are 1-based: the digits in "ab12" begin at 3.
		assertEquals(new Integer(3), call("REFind", "[0-9]+", "ab12"));
		assertEquals("a%20b%2F%C3%BC", call("URLEncodedFormat", "a b/\u00fc", "UTF-8"));
		assertEquals("a b/\u00fc", call("URLDecode", "a%20b%2F%C3%BC", "UTF-8"));
		String nl = System.getProperty("line.separator");
		// With width 4, "aaaaa" cannot fit on one line and is split into "aaaa" and "a"; every
		// line, including the last, ends with the platform line separator.
		assertEquals("aaaa" + nl + "a" + nl + "bbbb" + nl + "cc" + nl, call("Wrap", "aaaaa bbbb cc", new Integer(4)));
		// 3000000000 is larger than Integer.MAX_VALUE, so the result has to be a Long.
		assertEquals(new Long(3000000000L), call("JavaCast", "long", "3000000000"));
		// The space and the tab both act as delimiters, so the second token is "b".
		assertEquals("b", call("GetToken", "a b\tc", new Integer(2)));
		// The error message carries the function name and the rejected length.
		assertError(new ErrMsg("error.string.illegal_string_length", "Left", new Integer(-1)), "Left", "abc", new Integer(-1));
	}

	@Test
	public void lists() {
		// Empty elements are not counted: "a,,b" has two.
		assertEquals(new Integer(2), call("ListLen", "a,,b"));
		assertEquals("a,b", call("ListDeleteAt", "a,b,c", new Integer(3)));
		assertEquals("c;b;a", call("ListSort", "b;c;a", "text", "desc", ";"));
		assertEquals("a,b", call("ListTrim", " a , b"));
		assertEquals(new Integer(2), call("ListFindNoCase", "x,Y,z", "y"));
		assertEquals(new Integer(2), call("ListContains", "ab,cd", "c"));
		SmithArray array = (SmithArray) call("ListToArray", "p|q", "|");
		assertEquals("q", array.getElement("2"));
		// The message arguments are the requested position 5, the lowest valid position 1 and the
		// list length 3.
		assertError(new ErrMsg("error.list.index_out_of_range", new Integer(5), new Integer(1), new Integer(3)), "ListGetAt", "a,b,c", new Integer(5));
	}

	@Test
	public void math() {
		// A half is rounded up, and the result is a Double.
		assertEquals(new Double(3), call("Round", "2.5"));
		// Fix drops the fraction towards zero, so -2.7 gives -2 rather than -3.
		assertEquals(new Double(-2), call("Fix", new Double(-2.7)));
		assertEquals(new Double(3), call("Log10", new Integer(1000)));
		assertEquals("ff", call("FormatBaseN", new Integer(255), new Integer(16)));
		assertEquals(new Integer(255), call("InputBaseN", "0xff", "16"));
		// Starting from 0, the two low bits of the mask (binary 11) are placed at bit 4, giving
		// 0x30.
		assertEquals(new Integer(0x30), call("BitMaskSet", new Integer(0), new Integer(0xff), new Integer(4), new Integer(2)));
		// The bounds are passed in reverse order, and the result must still lie between 1 and 6.
		Object r = call("RandRange", new Integer(6), new Integer(1));
		assertTrue(((Integer) r).intValue() >= 1 && ((Integer) r).intValue() <= 6);
	}

	@Test
	public void dates() {
		SmithDateTime date = (SmithDateTime) call("CreateDate", "2020", "3", "15");
		assertEquals("2020-03-15", call("DateFormat", date, "yyyy-mm-dd"));
		assertEquals("{d '2020-03-15'}", call("CreateODBCDate", date).toString());
		assertEquals("{t '10:20:30'}", call("CreateODBCTime", call("CreateDateTime", "2020", "3", "15", "10", "20", "30")).toString());
		// Adding 20 days to 15 March passes the 31 days of March and lands on day 4.
		assertEquals(new Integer(4), call("Day", call("DateAdd", "d", new Integer(20), date)));
		// strings become dates
		assertEquals(new Long(60), call("DateDiff", "d", "2020-01-01", "2020-03-01"));
		assertEquals(new Integer(10), call("Hour", call("ParseDateTime", "{ts '2020-03-15 10:20:30'}")));
		// Sunday counts as 1 for both DayOfWeek and DatePart "w".
		assertEquals(new Integer(1), call("DayOfWeek", date));
		assertEquals(new Integer(1), call("DatePart", "w", date));
		// Hour 0 is shown as 12 with AM.
		assertEquals("12:05 AM", call("TimeFormat", call("CreateTime", "0", "5", "0"), "hh:mm tt"));
		assertEquals("Sunday", call("DayOfWeekAsString", new Integer(1)));
		assertTrue(((Boolean) call("IsDate", date)).booleanValue());
		assertFalse(((Boolean) call("IsDate", "no date")).booleanValue());
		TimeSpan span = (TimeSpan) call("CreateTimeSpan", "1", "12", "0", "0");
		// One day and twelve hours is 1.5 days.
		assertEquals("1.5", span.toString());
		assertError(new ErrMsg("error.func.dateadd.wrong_datepart", "x"), "DateAdd", "x", new Integer(1), date);
	}

	@Test
	public void httpTimeIsEnglishGmt() {
		// The locale and time zone are JVM-wide defaults, so they are saved here and restored in
		// finally, which keeps other tests unaffected.
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			Object date = call("CreateDateTime", "2020", "3", "15", "10", "20", "30");
			// 10:20 local time in New York, four hours behind GMT on that day, becomes 14:20 GMT,
			// and the day and month names stay English even though the default locale is German.
			assertEquals("Sun, 15 Mar 2020 14:20:30 GMT", call("GetHttpTimeString", date));
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dateDiffCountsWholeUnits() {
		assertEquals(new Long(1), call("DateDiff", "h", "{ts '2020-01-01 00:00:00'}", "{ts '2020-01-01 01:00:00'}"));
		assertEquals(new Long(1), call("DateDiff", "n", "{ts '2020-01-01 00:00:00'}", "{ts '2020-01-01 00:01:00'}"));
		// With the later date first, the difference is negative.
		assertEquals(new Long(-1), call("DateDiff", "s", "{ts '2020-01-01 00:00:01'}", "{ts '2020-01-01 00:00:00'}"));
	}

	@Test
	public void structs() {
		Map s = (Map) call("StructNew");
		call("StructInsert", s, "B", new Integer(2));
		call("StructInsert", s, "a", new Integer(10));
		// Key lookup ignores case, so "B" is found as "b" and "a" as "A".
		assertEquals(new Integer(2), call("StructFind", s, "b"));
		assertEquals(Boolean.TRUE, call("StructKeyExists", s, "A"));
		// A numeric sort orders keys by their values (b=2, then a=10), while a text sort orders
		// them by key name.
		assertEquals("b,a", SmithArray.ArrayToList((List) call("StructSort", s, "numeric")));
		assertEquals("a,b", SmithArray.ArrayToList((List) call("StructSort", s, "text", "asc")));
		// StructUpdate fails on a key that is not there instead of adding it.
		assertError(new ErrMsg("error.struct.no_key_found", "StructUpdate", "c"), "StructUpdate", s, "c", "v");
		Map t = (Map) call("StructNew");
		t.put("a", new Double(7));
		call("StructAppend", s, t);
		// The Double 7 is found by the string "7"; each match is a struct whose "key" entry names
		// the key.
		assertEquals("a", ((Map) ((List) call("StructFindValue", s, "7")).get(0)).get("key"));
		// The final FALSE forbids overwriting, so inserting the existing key "a" fails.
		assertError(new ErrMsg("error.func.invalid_argument_value", "StructInsert", "a"), "StructInsert", s, "a", "v", Boolean.FALSE);
		SmithOrderedStruct ordered = new SmithOrderedStruct();
		ordered.put("z", "first");
		ordered.put("y", "second");
		// "2" is not a key in this struct, yet it returns the second entry in insertion order.
		assertEquals("second", ordered.getElement("2"));
	}

	/**
	 * A key put again keeps its place with the new value; a numeric key is read from the key map.
	 */
	@Test
	public void orderedStructKeys() {
		SmithOrderedStruct ordered = new SmithOrderedStruct();
		ordered.put("z", "first");
		ordered.put("y", "second");
		ordered.put("Z", "third");
		// "Z" counts as the same key as "z".
		assertEquals("third,second", SmithArray.ArrayToList(ordered.getAsList()));
		ordered.put("5", "five");
		ordered.put("1", "one");
		assertEquals("five", ordered.getElement("5"));
		assertEquals("one", ordered.getElement("1"));
		// No key "2" exists, so the entry at position 2 in insertion order is returned.
		assertEquals("second", ordered.getElement("2"));
	}

	/**
	 * StructGet returns a struct already at its path; copies keep the keys' case rules.
	 */
	@Test
	public void structGetAndCopiesKeepEntries() {
		// A dotted path creates each missing struct on the way, so a and a.b exist afterwards.
		ctx.setVar("a.b.c", new Integer(1));
		assertEquals(new Integer(1), ((Map) call("StructGet", "a.b")).get("c"));
		// StructGet must not have replaced the existing struct, so c is still there.
		assertEquals(new Integer(1), ctx.getVar("a.b.c"));
		Map plain = new HashMap();
		plain.put("Mixed", "m");
		// A struct built from a plain map still finds keys regardless of case.
		assertEquals("m", new SmithStruct(plain).get("MIXED"));
		// Built with true, the struct keeps "Key" and "key" as separate entries, and both
		// StructCopy and clone must keep them apart.
		SmithStruct cased = new SmithStruct(true);
		cased.put("Key", "upper");
		cased.put("key", "lower");
		assertEquals("upper", ((Map) call("StructCopy", cased)).get("Key"));
		Map clone = (Map) cased.clone();
		assertEquals("upper", clone.get("Key"));
		assertEquals("lower", clone.get("key"));
	}

	/**
	 * Positions inside arrays in a struct are CF positions: the second element's key is found at
	 * ".list[2].id".
	 */
	@Test
	public void structFindKeyThroughAnArray() {
		// The path creates the struct top, an array list and a struct at position 2 of that array.
		ctx.setVar("top.list[2].id", "x");
		SmithArray found = (SmithArray) call("StructFindKey", ctx.getVar("top"), "id", "all");
		assertEquals(".list[2].id", ((Map) found.get(0)).get("path"));
		// The value "x" is matched by "X", and the path it reports is the same as the one
		// StructFindKey gives.
		SmithArray values = (SmithArray) call("StructFindValue", ctx.getVar("top"), "X");
		assertEquals(".list[2].id", ((Map) values.get(0)).get("path"));
	}

	@Test
	public void nestedPathsCreateStructsAndArrays() {
		ctx.setVar("a.b[2].c", new Integer(5));
		assertEquals(new Integer(5), ctx.getVar("a.b[2].c"));
		SmithArray b = (SmithArray) ctx.getVar("a.b");
		// Setting position 2 makes the array two long, while position 1 stays undefined.
		assertEquals(2, b.size());
		assertFalse(ctx.isVariableDefined("a.b[1]"));
		assertFalse(ctx.isVariableDefined("a.b[3]"));
		ctx.setVar("a.b[1]", "one");
		assertEquals("one", ctx.getVar(new String[] { "a", "b", "1" }));
		try {
			// Element 1 is a string, so it cannot take a key; the error names the index and the
			// class of the array that holds it.
			ctx.setVar("a.b[1].x", "y");
			fail();
		} catch (ExpressionException e) {
			assertEquals(new ErrMsg("error.expression.not_complex_variable", "1", SmithArray.class.getName()).toString(), e.getMessage());
		}
		try {
			// The error reports the full dotted path that was asked for.
			ctx.getVar("a.nothing");
			fail();
		} catch (ExpressionException e) {
			assertEquals(new ErrMsg("error.expression.variable_not_defined", "a.nothing").toString(), e.getMessage());
		}
	}

	@Test
	public void arrays() {
		List a = (List) call("ArrayNew", "1");
		call("ArrayAppend", a, "10");
		call("ArrayAppend", a, new Integer(2));
		call("ArrayPrepend", a, new Double(7));
		// Position 4 is one past the end of the three-element array 7,10,2, so the value is
		// appended.
		call("ArrayInsertAt", a, new Integer(4), "1");
		assertEquals("7,10,2,1", call("ArrayToList", a));
		call("ArraySort", a, "numeric", "desc");
		assertEquals("10;7;2;1", call("ArrayToList", a, ";"));
		call("ArraySort", a, "text");
		// A text sort compares the values as strings: "1" < "10" < "2" < "7".
		assertEquals("1,10,2,7", call("ArrayToList", a));
		// Over 1, 10, 2 and 7, the sum is 20, the average 5 and the maximum 10.
		assertEquals(new Double(20), call("ArraySum", a));
		assertEquals(new Double(5), call("ArrayAvg", a));
		assertEquals(new Double(10), call("ArrayMax", a));
		call("ArrayDeleteAt", a, new Integer(1));
		call("ArraySwap", a, new Integer(1), new Integer(3));
		// Deleting position 1 leaves 10,2,7; swapping positions 1 and 3 gives 7,2,10.
		assertEquals("7,2,10", call("ArrayToList", a));
		// Setting positions 4 to 5 grows the array to length 5.
		call("ArraySet", a, new Integer(4), new Integer(5), "x");
		assertEquals(new Integer(5), call("ArrayLen", a));
		assertEquals(Boolean.TRUE, call("IsArray", a, new Integer(1)));
		assertEquals(Boolean.FALSE, call("IsArray", a, new Integer(2)));
		assertError(new ErrMsg("error.list.index_out_of_range", new Integer(6), new Integer(1), new Integer(5)), "ArrayDeleteAt", a, new Integer(6));
		// The error gives the function, the rejected value and the valid range of dimensions, 1 to
		// 3.
		assertError(new ErrMsg("error.func.invalid_argument_range", "ArrayNew", "1", "4", "1", "3"), "ArrayNew", new Integer(4));
		assertError(new ErrMsg("error.func.invalid_argument_value", "sort", "fuzzy"), "ArraySort", a, "fuzzy");
	}

	@Test
	public void arrayCopiesAreValues() {
		SmithArray inner = new SmithArray();
		inner.add("x");
		SmithArray outer = new SmithArray(2);
		outer.add(inner);
		// The copy is deep: adding to the copied inner array leaves the original inner array with
		// one element, and the copy keeps two dimensions.
		SmithArray copy = SmithArray.Copy(outer);
		((List) copy.get(0)).add("y");
		assertEquals(1, inner.size());
		assertTrue(SmithArray.IsArray(copy, 2));
	}

	@Test
	public void decisions() {
		assertEquals(Boolean.TRUE, call("IsNumeric", "1e3"));
		assertEquals(Boolean.FALSE, call("IsNumeric", "abc"));
		assertEquals(Boolean.TRUE, call("IsBoolean", "Yes"));
		assertEquals(Boolean.FALSE, call("IsBoolean", "maybe"));
		assertEquals(Boolean.TRUE, call("IsStruct", new SmithStruct()));
		assertEquals(Boolean.FALSE, call("IsSimpleValue", new SmithArray()));
		assertEquals(Boolean.FALSE, call("IsObject", "text"));
		ctx.setVar("v", "1");
		assertEquals(Boolean.TRUE, call("IsDefined", "v"));
	}

	@Test
	public void formatting() {
		// With no mask, the number is rounded to a whole number and grouped in thousands.
		assertEquals("1,234,568", call("NumberFormat", "1234567.891"));
		assertEquals("-5", call("NumberFormat", "-5", "9"));
		// A mask in parentheses shows a negative number in parentheses instead of with a minus
		// sign.
		assertEquals("(5)", call("NumberFormat", "-5", "(9)"));
		assertEquals("3", call("NumberFormat", "2.5", "9"));
		assertEquals("($1,234.50)", call("DollarFormat", new Double(-1234.5)));
		assertEquals("1,234.50", call("DecimalFormat", "1234.5"));
		assertEquals("No", call("YesNoFormat", "0"));
		assertEquals("Yes", call("YesNoFormat", Boolean.TRUE));
		assertEquals("&lt;a href=&quot;x&quot;&gt;", call("HTMLEditFormat", "<a href=\"x\">"));
		assertEquals("ab   ", call("LJustify", "ab", new Integer(5)));
	}

	@Test
	public void systemAndIds() {
		// Both backslash and forward slash are treated as path separators.
		assertEquals("c.cfm", call("GetFileFromPath", "C:\\a\\b/c.cfm"));
		assertEquals("/a/b/", call("GetDirectoryFromPath", "/a/b/c.cfm"));
		// A path with no directory part gives an empty string.
		assertEquals("", call("GetDirectoryFromPath", "c.cfm"));
		String temp = (String) call("GetTempDirectory");
		assertTrue(temp.endsWith("/") || temp.endsWith("\\"));
		String uuid = (String) call("CreateUUID");
		// The identifier is expected as uppercase hex in groups of 8, 4, 4 and 16, and two calls
		// must differ.
		assertTrue(uuid, uuid.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{16}"));
		assertFalse(uuid.equals(call("CreateUUID")));
		// Reading a position in an empty array returns null instead of throwing.
		assertNull(new SmithArray().getElement("1"));
	}
}
