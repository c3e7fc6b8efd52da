/*
 * Exposes the CF built-in functions as static Java methods, almost all of them one-line forwards
 * to the engine class that holds the logic: SmithString for strings, SmithList for lists,
 * SmithMath, SmithDateTime, SmithStruct, SmithArray, SmithQuery and so on. Shorter overloads
 * either call the shorter form of the target, which leaves the default to it, or pass a fixed
 * default themselves. Methods that need the request, its locale, its output or its scopes take the
 * SmithContext last. The class keeps no fields, so its methods need no call order. Because
 * arguments are converted to the declared parameter types, changing a parameter type here changes
 * how every CF caller's value is converted.
 */
package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.cfutil.crypt.SmithEncriptor;
import com.alvevel.smith.engine.cfutil.xml.XmlDocument;
import com.alvevel.smith.engine.db.QueryColumn;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.servlets.SmithLocalization;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The CF function library as SmithFunctions sees it: one public static method per CF name and
 * argument count, declared here (inherited ones are not registered). A trailing SmithContext is
 * passed by the caller and not counted. Arguments arrive converted by SmCast._getActualParams.
 * Optional CF arguments get the CF defaults.
 */
public class FuncLib {

	// strings

	public static int Asc(String s) { return SmithString.Asc(s); }
	/**
	 * The string methods hand their arguments unchanged to the matching SmithString method. What
	 * happens on null, empty or out-of-range input, and whether positions count from one, is
	 * decided there.
	 */
	public static String Chr(int code) { return SmithString.Chr(code); }
	/**
	 * The target is spelled Cjustify. Likewise StripCR and REReplace map to StripCr and ReReplace,
	 * so search SmithString by those spellings.
	 */
	public static String CJustify(String s, int width) { return SmithString.Cjustify(s, width); }
	public static int Compare(String s1, String s2) { return SmithString.Compare(s1, s2); }
	public static int CompareNoCase(String s1, String s2) { return SmithString.CompareNoCase(s1, s2); }
	/**
	 * The two- and three-argument Find forms are separate CF arities. The shorter one calls
	 * SmithString's own two-argument form, so the default start position lives there, not here.
	 * FindNoCase and FindOneOf follow the same pattern.
	 */
	public static int Find(String sub, String s) { return SmithString.Find(sub, s); }
	public static int Find(String sub, String s, int start) { return SmithString.Find(sub, s, start); }
	public static int FindNoCase(String sub, String s) { return SmithString.FindNoCase(sub, s); }
	public static int FindNoCase(String sub, String s, int start) { return SmithString.FindNoCase(sub, s, start); }
	public static int FindOneOf(String set, String s) { return SmithString.FindOneOf(set, s); }
	public static int FindOneOf(String set, String s, int start) { return SmithString.FindOneOf(set, s, start); }
	/**
	 * GetToken's index and optional delimiters pass straight through. The two-argument form leaves
	 * the delimiter set to SmithString.
	 */
	public static String GetToken(String s, int index) { return SmithString.GetToken(s, index); }
	public static String GetToken(String s, int index, String delimiters) { return SmithString.GetToken(s, index, delimiters); }
	public static String Insert(String sub, String s, int position) { return SmithString.Insert(sub, s, position); }
	public static String JSStringFormat(String s) { return SmithString.JSStringFormat(s); }
	public static String LCase(String s) { return SmithString.LCase(s); }
	public static String Left(String s, int count) { return SmithString.Left(s, count); }
	public static int Len(String s) { return SmithString.Len(s); }
	public static String LTrim(String s) { return SmithString.LTrim(s); }
	public static String Mid(String s, int start, int count) { return SmithString.Mid(s, start, count); }
	/**
	 * REFind returns Integer for two or three arguments but Object for four, where the subexpr
	 * flag is passed on. Callers of the four-argument form must not assume that a number comes
	 * back.
	 */
	public static Integer REFind(String regex, String s) { return SmithString.REFind(regex, s); }
	public static Integer REFind(String regex, String s, int start) { return SmithString.REFind(regex, s, start); }
	public static Object REFind(String regex, String s, int start, boolean subexpr) { return SmithString.REFind(regex, s, start, subexpr); }
	public static Integer REFindNoCase(String regex, String s) { return SmithString.REFindNoCase(regex, s); }
	public static Integer REFindNoCase(String regex, String s, int start) { return SmithString.REFindNoCase(regex, s, start); }
	public static Object REFindNoCase(String regex, String s, int start, boolean subexpr) { return SmithString.REFindNoCase(regex, s, start, subexpr); }
	public static String RemoveChars(String s, int start, int count) { return SmithString.RemoveChars(s, start, count); }
	public static String RepeatString(String s, int count) { return SmithString.RepeatString(s, count); }
	/**
	 * Replace's fourth argument is the CF scope string and goes through untouched. The
	 * three-argument form leaves its default scope to SmithString.
	 */
	public static String Replace(String s, String sub, String with) { return SmithString.Replace(s, sub, with); }
	public static String Replace(String s, String sub, String with, String scope) { return SmithString.Replace(s, sub, with, scope); }
	public static String ReplaceNoCase(String s, String sub, String with) { return SmithString.ReplaceNoCase(s, sub, with); }
	public static String ReplaceNoCase(String s, String sub, String with, String scope) { return SmithString.ReplaceNoCase(s, sub, with, scope); }
	/**
	 * ReplaceList takes both lists as plain strings; splitting them into items is SmithString's
	 * job.
	 */
	public static String ReplaceList(String s, String list1, String list2) { return SmithString.ReplaceList(s, list1, list2); }
	public static String REReplace(String s, String regex, String with) { return SmithString.ReReplace(s, regex, with); }
	public static String REReplace(String s, String regex, String with, String scope) { return SmithString.ReReplace(s, regex, with, scope); }
	public static String REReplaceNoCase(String s, String regex, String with) { return SmithString.ReReplaceNoCase(s, regex, with); }
	public static String REReplaceNoCase(String s, String regex, String with, String scope) { return SmithString.ReReplaceNoCase(s, regex, with, scope); }
	public static String Reverse(String s) { return SmithString.Reverse(s); }
	public static String Right(String s, int count) { return SmithString.Right(s, count); }
	public static String RTrim(String s) { return SmithString.RTrim(s); }
	public static String SpanExcluding(String s, String set) { return SmithString.SpanExcluding(s, set); }
	public static String SpanIncluding(String s, String set) { return SmithString.SpanIncluding(s, set); }
	public static String StripCR(String s) { return SmithString.StripCr(s); }
	public static String Trim(String s) { return SmithString.Trim(s); }
	public static String UCase(String s) { return SmithString.UCase(s); }
	/**
	 * The SmithContext is not counted, so this is the one-argument CF form and the next method is
	 * the two-argument one. The one-argument form hands SmithString the context in place of a
	 * charset. URLDecode below is split the same way.
	 */
	public static String URLEncodedFormat(String s, SmithContext ctx) { return SmithString.URLEncodedFormat(s, ctx); }
	public static String URLEncodedFormat(String s, String charset) { return SmithString.URLEncodedFormat(s, charset); }
	public static String URLDecode(String s, SmithContext ctx) { return SmithString.URLDecode(s, ctx); }
	public static String URLDecode(String s, String charset) { return SmithString.URLDecode(s, charset); }
	/**
	 * Wrap's stripCR flag arrives as a boolean after conversion. The two-argument form passes none
	 * and leaves that choice to SmithString.
	 */
	public static String Wrap(String s, int limit) { return SmithString.Wrap(s, limit); }
	public static String Wrap(String s, int limit, boolean stripCR) { return SmithString.Wrap(s, limit, stripCR); }
	/**
	 * JavaCast is declared Object, so its result's Java type is whatever SmithString produces for
	 * the given type name. Nothing here checks the name.
	 */
	public static Object JavaCast(String type, Object value) { return SmithString.JavaCast(type, value); }

	// lists

	public static String ListAppend(String list, String value) { return SmithList.ListAppend(list, value); }
	/**
	 * The list form without delim calls SmithList's form without delim, so the default separator
	 * is chosen there. Java strings are immutable, so list functions return the changed list
	 * rather than altering the argument.
	 */
	public static String ListAppend(String list, String value, String delim) { return SmithList.ListAppend(list, value, delim); }
	public static String ListChangeDelims(String list, String newDelim) { return SmithList.ListChangeDelims(list, newDelim); }
	public static String ListChangeDelims(String list, String newDelim, String delim) { return SmithList.ListChangeDelims(list, newDelim, delim); }
	/**
	 * ListContains and its NoCase form take a substring, while ListFind below takes a whole
	 * element. Both return an int position computed by SmithList.
	 */
	public static int ListContains(String list, String sub) { return SmithList.ListContains(list, sub); }
	public static int ListContains(String list, String sub, String delim) { return SmithList.ListContains(list, sub, delim); }
	public static int ListContainsNoCase(String list, String sub) { return SmithList.ListContainsNoCase(list, sub); }
	public static int ListContainsNoCase(String list, String sub, String delim) { return SmithList.ListContainsNoCase(list, sub, delim); }
	public static String ListDeleteAt(String list, int position) { return SmithList.ListDeleteAt(list, position); }
	public static String ListDeleteAt(String list, int position, String delim) { return SmithList.ListDeleteAt(list, position, delim); }
	public static int ListFind(String list, String value) { return SmithList.ListFind(list, value); }
	public static int ListFind(String list, String value, String delim) { return SmithList.ListFind(list, value, delim); }
	public static int ListFindNoCase(String list, String value) { return SmithList.ListFindNoCase(list, value); }
	public static int ListFindNoCase(String list, String value, String delim) { return SmithList.ListFindNoCase(list, value, delim); }
	public static String ListFirst(String list) { return SmithList.ListFirst(list); }
	public static String ListFirst(String list, String delim) { return SmithList.ListFirst(list, delim); }
	public static String ListGetAt(String list, int position) { return SmithList.ListGetAt(list, position); }
	public static String ListGetAt(String list, int position, String delim) { return SmithList.ListGetAt(list, position, delim); }
	public static String ListInsertAt(String list, int position, String value) { return SmithList.ListInsertAt(list, position, value); }
	public static String ListInsertAt(String list, int position, String value, String delim) { return SmithList.ListInsertAt(list, position, value, delim); }
	public static String ListLast(String list) { return SmithList.ListLast(list); }
	public static String ListLast(String list, String delim) { return SmithList.ListLast(list, delim); }
	public static int ListLen(String list) { return SmithList.ListLen(list); }
	public static int ListLen(String list, String delim) { return SmithList.ListLen(list, delim); }
	public static String ListPrepend(String list, String value) { return SmithList.ListPrepend(list, value); }
	public static String ListPrepend(String list, String value, String delim) { return SmithList.ListPrepend(list, value, delim); }
	public static String ListQualify(String list, String qualifier) { return SmithList.ListQualify(list, qualifier); }
	public static String ListQualify(String list, String qualifier, String delim) { return SmithList.ListQualify(list, qualifier, delim); }
	/**
	 * ListQualify's fourth argument, elements, is passed through as text for SmithList to
	 * interpret.
	 */
	public static String ListQualify(String list, String qualifier, String delim, String elements) { return SmithList.ListQualify(list, qualifier, delim, elements); }
	public static String ListRest(String list) { return SmithList.ListRest(list); }
	public static String ListRest(String list, String delim) { return SmithList.ListRest(list, delim); }
	public static String ListSetAt(String list, int position, String value) { return SmithList.ListSetAt(list, position, value); }
	public static String ListSetAt(String list, int position, String value, String delim) { return SmithList.ListSetAt(list, position, value, delim); }
	/**
	 * ListSort requires sortType. The order and the delimiter are optional and are left to
	 * SmithList's shorter overloads when absent.
	 */
	public static String ListSort(String list, String sortType) { return SmithList.ListSort(list, sortType); }
	public static String ListSort(String list, String sortType, String sortOrder) { return SmithList.ListSort(list, sortType, sortOrder); }
	public static String ListSort(String list, String sortType, String sortOrder, String delim) { return SmithList.ListSort(list, sortType, sortOrder, delim); }
	/**
	 * Unlike the other delim-less forms, this one supplies SmithList.DEFAULT_SEPARATOR itself, so
	 * changing that constant changes ListTrim's default.
	 */
	public static String ListTrim(String list) { return SmithList.ListTrim(list, SmithList.DEFAULT_SEPARATOR); }
	public static String ListTrim(String list, String delim) { return SmithList.ListTrim(list, delim); }
	public static SmithArray ListToArray(String list) { return SmithList.ListToArray(list); }
	public static SmithArray ListToArray(String list, String delim) { return SmithList.ListToArray(list, delim); }
	/**
	 * ListValueCount and its NoCase form return an int count from SmithList. The delimiter is
	 * optional here as well.
	 */
	public static int ListValueCount(String list, String value) { return SmithList.ListValueCount(list, value); }
	public static int ListValueCount(String list, String value, String delim) { return SmithList.ListValueCount(list, value, delim); }
	public static int ListValueCountNoCase(String list, String value) { return SmithList.ListValueCountNoCase(list, value); }
	public static int ListValueCountNoCase(String list, String value, String delim) { return SmithList.ListValueCountNoCase(list, value, delim); }

	// math

	public static double Abs(double n) { return SmithMath.Abs(n); }
	public static double ACos(double n) { return SmithMath.ACos(n); }
	public static double ASin(double n) { return SmithMath.ASin(n); }
	public static double Atn(double n) { return SmithMath.Atn(n); }
	/**
	 * The bit functions take and return int, so each CF argument is converted to a 32-bit int
	 * before the call, and a result needing more than 32 bits cannot come back.
	 */
	public static int BitAnd(int n1, int n2) { return SmithMath.BitAnd(n1, n2); }
	public static int BitOr(int n1, int n2) { return SmithMath.BitOr(n1, n2); }
	public static int BitXor(int n1, int n2) { return SmithMath.BitXor(n1, n2); }
	public static int BitNot(int n) { return SmithMath.BitNot(n); }
	public static int BitSHLN(int n, int count) { return SmithMath.BitSHLN(n, count); }
	public static int BitSHRN(int n, int count) { return SmithMath.BitSHRN(n, count); }
	public static int BitMaskClear(int n, int start, int length) { return SmithMath.BitMaskClear(n, start, length); }
	public static int BitMaskRead(int n, int start, int length) { return SmithMath.BitMaskRead(n, start, length); }
	public static int BitMaskSet(int n, int mask, int start, int length) { return SmithMath.BitMaskSet(n, mask, start, length); }
	public static double Ceiling(double n) { return SmithMath.Ceiling(n); }
	public static double Cos(double n) { return SmithMath.Cos(n); }
	/**
	 * DecrementValue and IncrementValue take int, so a fractional CF number has already been
	 * converted to int by the time SmithMath sees it.
	 */
	public static int DecrementValue(int n) { return SmithMath.DecrementValue(n); }
	public static double Exp(double n) { return SmithMath.Exp(n); }
	public static double Fix(double n) { return SmithMath.Fix(n); }
	public static String FormatBaseN(int n, int radix) { return SmithMath.FormatBaseN(n, radix); }
	public static int IncrementValue(int n) { return SmithMath.IncrementValue(n); }
	/**
	 * InputBaseN parses the text in the given radix and returns an int. FormatBaseN goes the other
	 * way, from an int to text.
	 */
	public static int InputBaseN(String s, int radix) { return SmithMath.InputBaseN(s, radix); }
	public static double Int(double n) { return SmithMath.Int(n); }
	public static double Log(double n) { return SmithMath.Log(n); }
	public static double Log10(double n) { return SmithMath.Log10(n); }
	/**
	 * Max and Min compare as doubles, so integer arguments come back as double values.
	 */
	public static double Max(double n1, double n2) { return SmithMath.Max(n1, n2); }
	public static double Min(double n1, double n2) { return SmithMath.Min(n1, n2); }
	public static double Pi() { return SmithMath.Pi(); }
	public static double Rand() { return SmithMath.Rand(); }
	/**
	 * Rand, Randomize and RandRange each have a form with an algorithm name. The shorter form
	 * calls SmithMath's shorter form, which chooses the algorithm.
	 */
	public static double Rand(String algorithm) { return SmithMath.Rand(algorithm); }
	public static double Randomize(int seed) { return SmithMath.Randomize(seed); }
	public static double Randomize(int seed, String algorithm) { return SmithMath.Randomize(seed, algorithm); }
	public static int RandRange(int from, int to) { return SmithMath.RandRange(from, to); }
	public static int RandRange(int from, int to, String algorithm) { return SmithMath.RandRange(from, to, algorithm); }
	public static double Round(double n) { return SmithMath.Round(n); }
	/**
	 * Sgn returns int, while the other rounding and trigonometric results here are double.
	 */
	public static int Sgn(double n) { return SmithMath.Sgn(n); }
	public static double Sin(double n) { return SmithMath.Sin(n); }
	public static double Sqr(double n) { return SmithMath.Sqr(n); }
	public static double Tan(double n) { return SmithMath.Tan(n); }

	// dates

	public static SmithDateTime CreateDate(int year, int month, int day) { return SmithDateTime.createDate(year, month, day); }
	/**
	 * The second is a double, so fractional seconds reach createDateTime. Hour and minute are
	 * ints, and CreateTime below has the same split.
	 */
	public static SmithDateTime CreateDateTime(int year, int month, int day, int hour, int minute, double second) { return SmithDateTime.createDateTime(year, month, day, hour, minute, second); }
	public static SmithDate CreateODBCDate(SmithDateTime date) { return SmithDateTime.createODBCDate(date); }
	public static SmithTime CreateODBCTime(SmithDateTime date) { return SmithDateTime.createODBCTime(date); }
	public static SmithDateTime CreateTime(int hour, int minute, double second) { return SmithDateTime.createTime(hour, minute, second); }
	/**
	 * CreateTimeSpan takes all four parts as int and returns a TimeSpan, not a SmithDateTime.
	 */
	public static TimeSpan CreateTimeSpan(int days, int hours, int minutes, int seconds) { return SmithDateTime.createTimeSpan(days, hours, minutes, seconds); }
	public static SmithDateTime DateAdd(String datePart, int number, SmithDateTime date) { return SmithDateTime.dateAdd(datePart, number, date); }
	/**
	 * DateCompare's datePart is optional. Without it, SmithDateTime's two-argument form decides
	 * how finely the dates are compared.
	 */
	public static int DateCompare(SmithDateTime date1, SmithDateTime date2) { return SmithDateTime.dateCompare(date1, date2); }
	public static int DateCompare(SmithDateTime date1, SmithDateTime date2, String datePart) { return SmithDateTime.dateCompare(date1, date2, datePart); }
	public static SmithDateTime DateConvert(String conversionType, SmithDateTime date) { return SmithDateTime.dateConvert(conversionType, date); }
	/**
	 * DateDiff returns long, so large differences in small units are not cut down to int here.
	 */
	public static long DateDiff(String datePart, SmithDateTime date1, SmithDateTime date2) { return SmithDateTime.dateDiff(datePart, date1, date2); }
	public static String DateFormat(SmithDateTime date) { return SmithDateTime.DateFormat(date); }
	public static String DateFormat(SmithDateTime date, String mask) { return SmithDateTime.DateFormat(date, mask); }
	public static int DatePart(String datePart, SmithDateTime date) { return SmithDateTime.DatePart(datePart, date); }
	public static int Day(SmithDateTime date) { return SmithDateTime.day(date); }
	public static int DayOfWeek(SmithDateTime date) { return SmithDateTime.dayOfWeek(date); }
	public static String DayOfWeekAsString(int day) { return SmithDateTime.dayOfWeekAsString(day); }
	public static int DayOfYear(SmithDateTime date) { return SmithDateTime.dayOfYear(date); }
	public static int DaysInMonth(SmithDateTime date) { return SmithDateTime.daysInMonth(date); }
	public static int DaysInYear(SmithDateTime date) { return SmithDateTime.daysInYear(date); }
	public static int FirstDayOfMonth(SmithDateTime date) { return SmithDateTime.firstDayOfMonth(date); }
	/**
	 * The zero-argument GetHttpTimeString formats SmithDateTime.Now(), taken at the moment of the
	 * call. Both forms still need the context.
	 */
	public static String GetHttpTimeString(SmithContext ctx) { return SmithDateTime.GetHttpTimeString(SmithDateTime.Now(), ctx); }
	public static String GetHttpTimeString(SmithDateTime date, SmithContext ctx) { return SmithDateTime.GetHttpTimeString(date, ctx); }
	public static String GetTickCount() { return SmithDateTime.getTickCount(); }
	public static SmithStruct GetTimeZoneInfo() { return SmithDateTime.GetTimeZoneInfo(); }
	public static int Hour(SmithDateTime date) { return SmithDateTime.hour(date); }
	/**
	 * IsDate and LSIsDate take a String, so any CF value is converted to text before the check.
	 */
	public static boolean IsDate(String value) { return SmithDateTime.isDate(value); }
	public static boolean IsLeapYear(int year) { return SmithDateTime.isLeapYear(year); }
	/**
	 * The LS date and time formatters take the context after their CF arguments. LSIsDate and
	 * LSParseDateTime are called without one.
	 */
	public static String LSDateFormat(SmithDateTime date, SmithContext ctx) { return SmithDateTime.LSDateFormat(date, ctx); }
	public static String LSDateFormat(SmithDateTime date, String mask, SmithContext ctx) { return SmithDateTime.LSDateFormat(date, mask, ctx); }
	public static boolean LSIsDate(String value) { return SmithDateTime.LSIsDate(value); }
	public static SmithDateTime LSParseDateTime(String value) { return SmithDateTime.LSParseDateTime(value); }
	public static String LSTimeFormat(SmithDateTime time, SmithContext ctx) { return SmithDateTime.LSTimeFormat(time, ctx); }
	public static String LSTimeFormat(SmithDateTime time, String mask, SmithContext ctx) { return SmithDateTime.LSTimeFormat(time, mask, ctx); }
	public static int Minute(SmithDateTime date) { return SmithDateTime.Minute(date); }
	public static int Month(SmithDateTime date) { return SmithDateTime.Month(date); }
	/**
	 * MonthAsString builds a date on the first of the given month in the year 2000 and formats
	 * that date, so only the month number matters. Month 3, for example, becomes March 1, 2000,
	 * before the name is produced with the context.
	 */
	public static String MonthAsString(int month, SmithContext ctx) { return SmithDateTime.MonthAsString(SmithDateTime.createDate(2000, month, 1), ctx); }
	public static SmithDateTime Now() { return SmithDateTime.Now(); }
	/**
	 * ParseDateTime without a conversion passes "standard". The two-argument form passes the
	 * caller's popConversion as given.
	 */
	public static SmithDateTime ParseDateTime(String value) { return SmithDateTime.ParseDateTime(value, "standard"); }
	public static SmithDateTime ParseDateTime(String value, String popConversion) { return SmithDateTime.ParseDateTime(value, popConversion); }
	public static int Quarter(SmithDateTime date) { return SmithDateTime.Quarter(date); }
	public static int Second(SmithDateTime date) { return SmithDateTime.Second(date); }
	public static String TimeFormat(SmithDateTime time) { return SmithDateTime.TimeFormat(time); }
	public static String TimeFormat(SmithDateTime time, String mask) { return SmithDateTime.TimeFormat(time, mask); }
	public static int Week(SmithDateTime date) { return SmithDateTime.Week(date); }
	public static int Year(SmithDateTime date) { return SmithDateTime.Year(date); }

	// structs

	public static boolean IsStruct(Object value) { return SmithStruct.IsStruct(value); }
	/**
	 * Most struct functions take any Map. StructCopy and StructSort instead require a SmithStruct
	 * argument.
	 */
	public static boolean StructAppend(Map struct1, Map struct2) { return SmithStruct.StructAppend(struct1, struct2); }
	public static boolean StructAppend(Map struct1, Map struct2, boolean overwrite) { return SmithStruct.StructAppend(struct1, struct2, overwrite); }
	public static boolean StructClear(Map struct) { return SmithStruct.StructClear(struct); }
	public static SmithStruct StructCopy(SmithStruct struct) { return SmithStruct.StructCopy(struct); }
	public static int StructCount(Map struct) { return SmithStruct.StructCount(struct); }
	public static boolean StructDelete(Map struct, String key) { return SmithStruct.StructDelete(struct, key); }
	/**
	 * StructDelete's indicateNotExisting flag is optional. The two-argument form leaves its
	 * default to SmithStruct.
	 */
	public static boolean StructDelete(Map struct, String key, boolean indicateNotExisting) { return SmithStruct.StructDelete(struct, key, indicateNotExisting); }
	public static Object StructFind(Map struct, String key) { return SmithStruct.StructFind(struct, key); }
	/**
	 * StructFindKey without a scope passes "one" itself, whereas StructFindValue below leaves its
	 * default to SmithStruct's two-argument form.
	 */
	public static SmithArray StructFindKey(Map struct, String key) { return SmithStruct.StructFindKey(struct, key, "one"); }
	public static SmithArray StructFindKey(Map struct, String key, String scope) { return SmithStruct.StructFindKey(struct, key, scope); }
	public static SmithArray StructFindValue(Map struct, String value) { return SmithStruct.StructFindValue(struct, value); }
	public static SmithArray StructFindValue(Map struct, String value, String scope) { return SmithStruct.StructFindValue(struct, value, scope); }
	/**
	 * StructGet takes only a path string and the context, so the path is resolved against the
	 * context's variables, not against a struct argument.
	 */
	public static SmithStruct StructGet(String path, SmithContext ctx) { return SmithStruct.StructGet(path, ctx); }
	public static boolean StructInsert(Map struct, String key, Object value) { return SmithStruct.StructInsert(struct, key, value); }
	public static boolean StructInsert(Map struct, String key, Object value, boolean allowOverwrite) { return SmithStruct.StructInsert(struct, key, value, allowOverwrite); }
	public static boolean StructIsEmpty(Map struct) { return SmithStruct.StructIsEmpty(struct); }
	public static SmithArray StructKeyArray(Map struct) { return SmithStruct.StructKeyArray(struct); }
	public static boolean StructKeyExists(Map struct, String key) { return SmithStruct.StructKeyExists(struct, key); }
	public static String StructKeyList(Map struct) { return SmithStruct.StructKeyList(struct); }
	public static String StructKeyList(Map struct, String delim) { return SmithStruct.StructKeyList(struct, delim); }
	public static SmithStruct StructNew() { return SmithStruct.StructNew(); }
	/**
	 * The shorter StructSort forms fill sortType "text", sortOrder "asc" and an empty path. These
	 * are the same sort type and order that ElementComparator uses when both are empty.
	 */
	public static SmithArray StructSort(SmithStruct struct) { return SmithStruct.StructSort(struct, "text", "asc", ""); }
	public static SmithArray StructSort(SmithStruct struct, String sortType) { return SmithStruct.StructSort(struct, sortType, "asc", ""); }
	public static SmithArray StructSort(SmithStruct struct, String sortType, String sortOrder) { return SmithStruct.StructSort(struct, sortType, sortOrder, ""); }
	public static SmithArray StructSort(SmithStruct struct, String sortType, String sortOrder, String path) { return SmithStruct.StructSort(struct, sortType, sortOrder, path); }
	public static boolean StructUpdate(Map struct, String key, Object value) { return SmithStruct.StructUpdate(struct, key, value); }

	// arrays

	public static boolean ArrayAppend(List array, Object value) { return SmithArray.ArrayAppend(array, value); }
	public static double ArrayAvg(List array) { return SmithArray.ArrayAvg(array); }
	public static boolean ArrayClear(List array) { return SmithArray.ArrayClear(array); }
	public static boolean ArrayDeleteAt(List array, int position) { return SmithArray.ArrayDeleteAt(array, position); }
	public static boolean ArrayInsertAt(List array, int position, Object value) { return SmithArray.ArrayInsertAt(array, position, value); }
	public static boolean ArrayIsEmpty(List array) { return SmithArray.ArrayIsEmpty(array); }
	public static int ArrayLen(List array) { return SmithArray.ArrayLen(array); }
	public static double ArrayMax(List array) { return SmithArray.ArrayMax(array); }
	public static double ArrayMin(List array) { return SmithArray.ArrayMin(array); }
	/**
	 * ArrayNew's dimension is passed on as given; SmithArray decides which values are allowed.
	 */
	public static SmithArray ArrayNew(int dimension) { return SmithArray.ArrayNew(dimension); }
	public static boolean ArrayPrepend(List array, Object value) { return SmithArray.ArrayPrepend(array, value); }
	public static boolean ArrayResize(List array, int size) { return SmithArray.ArrayResize(array, size); }
	public static boolean ArraySet(List array, int from, int to, Object value) { return SmithArray.ArraySet(array, from, to, value); }
	/**
	 * ArraySort always needs sortType. The sortOrder is optional and is left to SmithArray's
	 * two-argument form when absent.
	 */
	public static boolean ArraySort(List array, String sortType) { return SmithArray.ArraySort(array, sortType); }
	public static boolean ArraySort(List array, String sortType, String sortOrder) { return SmithArray.ArraySort(array, sortType, sortOrder); }
	public static double ArraySum(List array) { return SmithArray.ArraySum(array); }
	public static boolean ArraySwap(List array, int position1, int position2) { return SmithArray.ArraySwap(array, position1, position2); }
	public static String ArrayToList(List array) { return SmithArray.ArrayToList(array); }
	public static String ArrayToList(List array, String delim) { return SmithArray.ArrayToList(array, delim); }
	public static boolean IsArray(Object value) { return SmithArray.IsArray(value); }
	public static boolean IsArray(Object value, int dimension) { return SmithArray.IsArray(value, dimension); }

	// queries

	public static SmithQuery QueryNew(String columnList) { return SmithQuery.QueryNew(columnList); }
	/**
	 * QueryAddRow's one-argument form leaves the row count to SmithQuery. QuerySetCell likewise
	 * leaves the row to SmithQuery when none is given.
	 */
	public static int QueryAddRow(SmithQuery query) { return SmithQuery.QueryAddRow(query); }
	public static int QueryAddRow(SmithQuery query, int rows) { return SmithQuery.QueryAddRow(query, rows); }
	public static boolean QuerySetCell(SmithQuery query, String column, Object value) { return SmithQuery.QuerySetCell(query, column, value); }
	public static boolean QuerySetCell(SmithQuery query, String column, Object value, int row) { return SmithQuery.QuerySetCell(query, column, value, row); }
	/**
	 * QueryAddColumn takes its values as a SmithArray and returns the int that SmithQuery
	 * produces.
	 */
	public static int QueryAddColumn(SmithQuery query, String column, SmithArray values) { return SmithQuery.QueryAddColumn(query, column, values); }
	public static boolean IsQuery(Object value) { return SmithQuery.IsQuery(value); }
	/**
	 * ValueList and QuotedValueList take a QueryColumn, so the CF argument must convert to a
	 * column. Both fill a comma as the delimiter when none is given.
	 */
	public static String ValueList(QueryColumn column) { return SmithQuery.ValueList(column, ","); }
	public static String ValueList(QueryColumn column, String delim) { return SmithQuery.ValueList(column, delim); }
	public static String QuotedValueList(QueryColumn column) { return SmithQuery.QuotedValueList(column, ","); }
	public static String QuotedValueList(QueryColumn column, String delim) { return SmithQuery.QuotedValueList(column, delim); }

	// decision

	public static boolean IsBinary(Object value) { return SmithDecision.IsBinary(value); }
	public static boolean IsBoolean(String value) { return SmithDecision.isBoolean(value); }
	/**
	 * IsCustomFunction is true at once for a SmithUDF value. Anything else is turned into text
	 * with String.valueOf and looked up by SmithDecision, so a null argument is looked up as the
	 * name "null".
	 */
	public static boolean IsCustomFunction(Object name, SmithContext ctx) { return name instanceof SmithUDF || SmithDecision.IsCustomFunction(String.valueOf(name), ctx); }
	public static boolean IsDebugMode() { return SmithDecision.IsDebugMode(); }
	public static boolean IsDefined(String name, SmithContext ctx) { return SmithDecision.IsDefined(name, ctx); }
	/**
	 * IsNumeric, IsNumericDate, IsBinary and IsSimpleValue take Object, so no Java type is forced
	 * on the argument before the check. IsBoolean, by contrast, takes a String.
	 */
	public static boolean IsNumeric(Object value) { return SmithDecision.IsNumeric(value); }
	public static boolean IsNumericDate(Object value) { return SmithDecision.IsNumericDate(value); }
	public static boolean IsObject(Object value) { return SmithDecision.IsObject(value, null); }
	public static boolean IsSimpleValue(Object value) { return SmithDecision.IsSimpleValue(value); }

	// dynamic evaluation, extensibility, client variables

	public static Object Evaluate(String expression, SmithContext ctx) { return SmithDynamic.Evaluate(expression, ctx); }
	/**
	 * Iif takes the condition as a string and the two expressions as Objects, and leaves their
	 * evaluation to SmithDynamic with the context.
	 */
	public static Object Iif(String condition, Object expression1, Object expression2, SmithContext ctx) { return SmithDynamic.Iif(condition, expression1, expression2, ctx); }
	/**
	 * DE goes to SmithDynamic.De; the target name differs in case from the CF name.
	 */
	public static String DE(String s) { return SmithDynamic.De(s); }
	/** Writes even where enablecfoutputonly hides page text; cfsilent and output="false" capture it. */
	public static void WriteOutput(String s, SmithContext ctx) throws java.io.IOException { ctx.getOut().write(s); }
	public static String PreserveSingleQuotes(String s, SmithContext ctx) { return SmithDynamic.PreserveSingleQuotes(s, ctx); }
	public static boolean SetVariable(String name, Object value, SmithContext ctx) { return SmithDynamic.SetVariable(name, value, ctx); }
	/**
	 * GetBaseTagData without an instance asks for instance 1. Both forms return a SmithContext
	 * rather than a struct.
	 */
	public static SmithContext GetBaseTagData(String tagName, SmithContext ctx) { return SmithDynamic.GetBaseTagData(tagName, 1, ctx); }
	public static SmithContext GetBaseTagData(String tagName, int instance, SmithContext ctx) { return SmithDynamic.GetBaseTagData(tagName, instance, ctx); }
	public static String GetBaseTagList(SmithContext ctx) { return SmithDynamic.GetBaseTagList(ctx); }
	/**
	 * CreateObject's type and name pass through unchanged to SmithExtensibility together with the
	 * context.
	 */
	public static Object CreateObject(String type, String name, SmithContext ctx) { return SmithExtensibility.CreateObject(type, name, ctx); }
	/**
	 * GetMetaData delegates to CfcUtils. That method returns the level metadata for a component
	 * instance or its this scope, and null for any other value.
	 */
	public static Object GetMetaData(Object object) { return com.alvevel.smith.engine.cfc.CfcUtils.GetMetaData(object); }
	public static boolean DeleteClientVariable(String name, SmithContext ctx) { return SmithMiscFunctions.DeleteClientVariable(name, ctx); }
	public static String GetClientVariablesList(SmithContext ctx) { return SmithMiscFunctions.GetClientVariablesList(ctx); }

	// formatting

	public static String DecimalFormat(double n) { return SmithFormatting.decimalFormat(n); }
	public static String DollarFormat(double n) { return SmithFormatting.dollarFormat(n); }
	public static String HTMLCodeFormat(String s) { return SmithFormatting.htmlCodeFormat(s); }
	/**
	 * HTMLCodeFormat's version arrives as a double, so fractional version numbers are kept. The
	 * one-argument form leaves the version to SmithFormatting.
	 */
	public static String HTMLCodeFormat(String s, double version) { return SmithFormatting.htmlCodeFormat(s, version); }
	public static String HTMLEditFormat(String s) { return SmithFormatting.htmlEditFormat(s); }
	public static String LJustify(String s, int length) { return SmithFormatting.LJustify(s, length); }
	public static String RJustify(String s, int length) { return SmithFormatting.RJustify(s, length); }
	public static String NumberFormat(double n) { return SmithFormatting.NumberFormat(n); }
	public static String NumberFormat(double n, String mask) { return SmithFormatting.NumberFormat(n, mask); }
	public static String LSNumberFormat(double n, SmithContext ctx) { return SmithFormatting.LSNumberFormat(n, ctx); }
	public static String LSNumberFormat(double n, String mask, SmithContext ctx) { return SmithFormatting.LSNumberFormat(n, mask, ctx); }
	public static String LSCurrencyFormat(double n, SmithContext ctx) { return SmithFormatting.LSCurrencyFormat(n, ctx); }
	public static String LSCurrencyFormat(double n, String type, SmithContext ctx) { return SmithFormatting.LSCurrencyFormat(n, type, ctx); }
	/**
	 * LSEuroCurrencyFormat without a type passes "local" itself. LSCurrencyFormat without a type
	 * instead calls SmithFormatting's shorter form and takes the default there.
	 */
	public static String LSEuroCurrencyFormat(double n, SmithContext ctx) { return SmithFormatting.LSEuroCurrencyFormat(n, "local", ctx); }
	public static String LSEuroCurrencyFormat(double n, String type, SmithContext ctx) { return SmithFormatting.LSEuroCurrencyFormat(n, type, ctx); }
	public static String ParagraphFormat(String s) { return SmithFormatting.ParagraphFormat(s); }
	/**
	 * SmithFormatting returns a boolean, which is turned into text here, so the result is always
	 * "Yes" or "No".
	 */
	public static String YesNoFormat(String value) { return SmithFormatting.YesNoFormat(value) ? "Yes" : "No"; }

	// system, locale, security, other

	public static String GetFileFromPath(String path) { return SmithSystem.GetFileFromPath(path); }
	/**
	 * GetFileFromPath and GetDirectoryFromPath work on the path string alone. GetTempDirectory
	 * takes no arguments.
	 */
	public static String GetDirectoryFromPath(String path) { return SmithSystem.GetDirectoryFromPath(path); }
	public static String GetTempDirectory() { return SmithSystem.GetTempDirectory(); }
	/**
	 * The object that SmithSystem returns is turned into text with toString. A null there would
	 * throw a NullPointerException here.
	 */
	public static String GetLocale(SmithContext ctx) { return SmithSystem.GetLocale(ctx).toString(); }

	/**
	 * Returns the previous locale's name.
	 */
	public static String SetLocale(String locale, SmithContext ctx) { return SmithLocalization.setLocale(locale, ctx.getRequest(), ctx.getResponse()).toString(); }

	/**
	 * Encrypt and Decrypt fill algorithm "CFMX_COMPAT" and encoding "UU" when these are absent.
	 * Every overload passes null and 0 as the last two SmithEncriptor arguments, so no CF call
	 * reaches those parameters.
	 */
	public static String Encrypt(String s, String key) { return SmithEncriptor.Encrypt(s, key, "CFMX_COMPAT", "UU", null, 0); }
	public static String Encrypt(String s, String key, String algorithm) { return SmithEncriptor.Encrypt(s, key, algorithm, "UU", null, 0); }
	public static String Encrypt(String s, String key, String algorithm, String encoding) { return SmithEncriptor.Encrypt(s, key, algorithm, encoding, null, 0); }
	/**
	 * Decrypt mirrors Encrypt's defaults, so text encrypted by an Encrypt form is read back by the
	 * Decrypt form with the same arguments.
	 */
	public static String Decrypt(String s, String key) { return SmithEncriptor.Decrypt(s, key, "CFMX_COMPAT", "UU", null, 0); }
	public static String Decrypt(String s, String key, String algorithm) { return SmithEncriptor.Decrypt(s, key, algorithm, "UU", null, 0); }
	public static String Decrypt(String s, String key, String algorithm, String encoding) { return SmithEncriptor.Decrypt(s, key, algorithm, encoding, null, 0); }

	/**
	 * XmlParse defaults caseSensitive to false and the validator to null. Any Object is passed on
	 * as the validator without a check here.
	 */
	public static XmlDocument XmlParse(String xml) { return SmithXml.XmlParse(xml, false, null); }
	public static XmlDocument XmlParse(String xml, boolean caseSensitive) { return SmithXml.XmlParse(xml, caseSensitive, null); }
	public static XmlDocument XmlParse(String xml, boolean caseSensitive, Object validator) { return SmithXml.XmlParse(xml, caseSensitive, validator); }

	/**
	 * 35 hex digits and dashes, 8-4-4-16, as CF prints a UUID.
	 */
	public static String CreateUUID() {
		// randomUUID gives 36 characters: 32 hex digits and four dashes. Removing the dashes and
		// upper-casing leaves 32 digits, which are regrouped as 8, 4, 4 and 16.
		String hex = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// For the digits 1234ABCD56784EF09ABCDEF012345678, the result is
		// 1234ABCD-5678-4EF0-9ABCDEF012345678, which is 35 characters with three dashes. The third
		// group starts with 4, the version digit of every random UUID.
		return new StringBuffer(hex.substring(0, 8)).append('-').append(hex.substring(8, 12)).append('-')
				.append(hex.substring(12, 16)).append('-').append(hex.substring(16)).toString();
	}
}
