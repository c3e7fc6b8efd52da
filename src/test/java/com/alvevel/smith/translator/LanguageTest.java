/*
 * Checks the core CFML language in two ways. It fetches pages under /lang/ from the running test
 * server and compares their trimmed output, and it runs inline CFML through PageRunner, which
 * translates, compiles and runs it in this JVM. The page tests cover loops, switch, try/catch,
 * user functions, include, output settings, debug output, locale functions, cfparam and the error
 * page. The rule tests pin down catch type matching, argument binding, var scoping, index loop
 * bounds, nesting of output-only levels and translation errors. outputTagsAndSettings changes the
 * shared configuration and restores it in a finally block, so later tests see debugging off.
 */
package com.alvevel.smith.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvevel.smith.TestServer;
import com.alvevel.smith.engine.db.DatabaseTest;
import com.alvevel.smith.engine.exception.BaseException;

import org.junit.Test;

/** The core language (issue 7): pages of pages/lang/ through the web app, then the rules they rest on. */
public class LanguageTest {

	private static String page(String path) throws Exception {
		// Trimming removes the whitespace a page emits around its tags, so the expected strings
		// can hold only the page's real output.
		return TestServer.get("/lang/" + path).trim();
	}

	private static String run(String cfml) throws Throwable {
		// A new PageRunner per call gives each snippet its own output buffer and its own request
		// variables.
		return new PageRunner().run(cfml);
	}

	@Test
	public void loopsWithBreakAndContinue() throws Exception {
		assertEquals("321|13|13|abc|3|2433,4", page("loops.cfm"));
	}

	@Test
	public void switchPicksTheCaseListedOrTheDefault() throws Exception {
		// Inputs and expected outputs are paired by index; each input is passed as url v, and "zz"
		// is the value expected to reach the default case.
		String[] in = { "b", "a", "2", "zz" }, out = { "BC\nsbc", "A\nsa", "NUM\ns2", "OTHER\nsd" };
		for (int i = 0; i < in.length; i++)
			assertEquals(out[i], page("switch.cfm?v=" + in[i]));
	}

	@Test
	public void tryCatchThrowAndRethrow() throws Exception {
		String rest = "|R:expression/expression|J:boom|S:expression,expression";
		// The three runs differ only in the first field; rest holds the later fields, which do not
		// depend on t.
		assertEquals("M:my.app.err/m1/d1/e1/x1" + rest, page("try.cfm"));
		assertEquals("E:expression" + rest, page("try.cfm?t=expression"));
		assertEquals("A:other/m1" + rest, page("try.cfm?t=other"));
	}

	@Test
	public void userFunctions() throws Exception {
		assertEquals("Hello Ann!|Hi Bob!|120|YO CY!|page|true,false", page("udf.cfm"));
	}

	@Test
	public void includeSharesVariablesAbortAndExitEndThePage() throws Exception {
		// With no parameter the page runs to "end"; stop=1 drops "end" but keeps the output before
		// it; exit=1 stops right after the first part.
		assertEquals("part:main\n\n|changed|leaf|end", page("include.cfm"));
		assertEquals("part:main\n\n|changed|leaf", page("include.cfm?stop=1"));
		assertEquals("part:main", page("include.cfm?exit=1"));
	}

	@Test
	public void outputTagsAndSettings() throws Exception {
		String body = page("output.cfm");
		// The body contains elapsed times, so it is checked piece by piece instead of compared
		// whole.
		assertTrue(body, body.startsWith("[1]set(2)|d\nT1\nin: ") && body.contains("</fieldset>T3<!-- cm: ") && body.endsWith("ms -->T4"));
		assertTrue(body, body.indexOf("<fieldset><legend id='__smith_timer_") < body.indexOf("T2<script") && body.contains("innerHTML = 'out: "));
		assertTrue(page("output.cfm?o=4").startsWith("[4]set(8)|d\n"));
		body = page("timeout.cfm");
		assertTrue(body, body.contains("time limit of 1 seconds") && body.contains("timeout.cfm: line 2, column 1"));
		DatabaseTest.configure("debug", "true", "debug.ip1", "127.0.0.1");
		try {
			assertTrue(page("loops.cfm").contains("smithdebug"));
			// output.cfm must not carry the debug block even with debugging on, while loops.cfm
			// does.
			assertEquals(-1, page("output.cfm").indexOf("smithdebug"));
		} finally {
			DatabaseTest.configure("debug", null, "debug.ip1", null);
		}
	}

	@Test
	public void dynamicEvaluationAndLocaleFunctions() throws Exception {
		assertEquals("7,three|big|true,true,false|35|de_DE|3.703,50|3,00\u00a0\u20ac|09 M\u00e4rz 2024"
				+ "|en_US|3,703.50|$3.00|09 March 2024|abc", page("funcs.cfm"));
		assertEquals("3,one|small|true,true,false|35|de_DE|1.234,50|1,00\u00a0\u20ac|09 Januar 2024"
				+ "|en_US|1,234.50|$1.00|09 January 2024|a", page("funcs.cfm?x=1"));
	}

	@Test
	public void paramSetsDefaultsAndChecksTheType() throws Exception {
		assertEquals("7,8", page("param.cfm"));
		assertEquals("2,3", page("param.cfm?p=2"));
		String body = page("param.cfm?p=abc");
		assertTrue(body, body.contains("<td>cfparam: the value of url.p is not of type numeric.</td>") && body.contains("param.cfm: line 1, column 35"));
	}

	@Test
	public void uncaughtErrorsShowTheErrorPage() throws Exception {
		// Each row holds the e parameter, the expected exception type, the message ending its
		// table cell, and the line and column in errors.cfm.
		String[][] cases = { { "throw", "lang.fail", "thrown here", "3, column 24" },
				{ "include", "missinginclude", "nosuchpage.cfm does not exist.", "4, column 30" },
				{ "arg", "expression", "The argument a of the function need is required.", "5, column 33" },
				{ "abort", "application", "stopped here", "6, column 9" } };
		for (int i = 0; i < cases.length; i++) {
			String body = page("errors.cfm?e=" + cases[i][0]);
			assertTrue(body, body.contains("Type</th><td>" + cases[i][1] + "</td>")
					&& body.contains(cases[i][2] + "</td>") && body.contains("errors.cfm: line " + cases[i][3]));
		}
	}

	// ---- rules ----

	@Test
	public void catchTypesMatchWholeDottedPartsAndJavaClassesOfCauses() throws Throwable {
		// A thrown "a.b.c" is caught by types that match whole dotted prefixes, ignoring case
		// ("a.b.c", "A.B"), while "a.bc" and "b" fall to any and "a.b.c.d" never matches; a Java
		// cause is caught by its class name; an inner catch of "y" misses, so the outer "X"
		// catches "x".
		assertEquals("a.b.c;any;A.B;any;|nfe|outer", run("<cfloop list=\"a.b.c,a.bc,A.B,b\" index=\"t\"><cftry>"
				+ "<cfthrow type=\"a.b.c\"><cfcatch type=\"#t#\"><cfoutput>#t#;</cfoutput></cfcatch><cfcatch type=\"a.b.c.d\">no</cfcatch>"
				+ "<cfcatch type=\"any\">any;</cfcatch></cftry></cfloop>|<cftry><cfset CreateObject(\"java\", \"java.lang.Integer\")"
				+ ".parseInt(\"q\")><cfcatch type=\"java.lang.NumberFormatException\">nfe</cfcatch></cftry>|<cftry><cftry>"
				+ "<cfthrow type=\"x\"><cfcatch type=\"y\">inner</cfcatch></cftry><cfcatch type=\"X\">outer</cfcatch></cftry>"));
	}

	@Test
	public void argumentsBindByPositionOrNameAndDefaultsSeeEarlierOnes() throws Throwable {
		// f(1) defaults b to a followed by "2", giving "12" and two arguments; f(1, 3, 4) counts
		// the extra positional argument, but c stays undefined; in the named call c is both
		// counted and defined; Mid takes named arguments; s(1) fails because b has no default.
		assertEquals("1/12/2/false|1/3/3/false|y/x/3/true|bcd|required", run("<cffunction name=\"f\"><cfargument name=\"a\">"
				+ "<cfargument name=\"b\" default=\"#a#2\"><cfreturn a & \"/\" & b & \"/\" & StructCount(arguments) & \"/\" & IsDefined(\"arguments.c\")>"
				+ "</cffunction><cfscript>function s(a, b) { return a; }</cfscript><cfoutput>#f(1)#|#f(1, 3, 4)#|#f(b=\"x\", a=\"y\", c=\"z\")#|"
				+ "#Mid(string=\"abcdef\", start=2, count=3)#|</cfoutput><cftry><cfset s(1)><cfcatch>required</cfcatch></cftry>"));
	}

	@Test
	public void varLocalsShadowPageVariablesAndEachCallHasItsOwn() throws Throwable {
		// var keeps each v private, so the page's v stays "page"; u and w, set without var, land
		// in page variables; depth(3) returns 3 because every recursive call has its own mine.
		assertEquals("local,htrue|page|set in f|true|3", run("<cfset v = \"page\"><cfset u = \"page\"><cffunction name=\"f\">"
				+ "<cfset var v = \"local\"><cfset u = \"set in f\"><cfset w = h()><cfreturn v & \",\" & w></cffunction>"
				+ "<cffunction name=\"h\"><cfset var v = \"h\"><cfreturn v & IsDefined(\"v\")></cffunction>"
				+ "<cfscript>function depth(n) { var mine = n; if (n GT 0) depth(n - 1); return mine; }</cfscript>"
				+ "<cfoutput>#f()#|#v#|#u#|#IsDefined(\"w\")#|#depth(3)#</cfoutput>"));
	}

	@Test
	public void indexLoopBoundsAreTakenOnceAndStepsMayBeFractionalOrNegative() throws Throwable {
		// to is read once, so setting n to 10 inside the loop still prints 123; 5 to 1 with the
		// default step and 1 to 5 with step -1 run zero times; step -4 gives 10, 6, 2; the
		// condition is re-read each pass with n now 10, so k runs while below 2.
		assertEquals("123|0,0.25,0.5,0.75,1,|1062|12", run("<cfset n = 3><cfloop index=\"i\" from=\"1\" to=\"#n#\"><cfset n = 10>"
				+ "<cfoutput>#i#</cfoutput></cfloop>|<cfloop index=\"j\" from=\"5\" to=\"1\">x</cfloop><cfloop index=\"j\" from=\"0\" to=\"1\""
				+ " step=\"0.25\"><cfoutput>#j#,</cfoutput></cfloop><cfloop index=\"j\" from=\"1\" to=\"5\" step=\"-1\">y</cfloop>|"
				+ "<cfloop index=\"j\" from=\"10\" to=\"1\" step=\"-4\"><cfoutput>#j#</cfoutput></cfloop>|<cfset k = 0>"
				+ "<cfloop condition=\"k LT n - 8\"><cfset k = k + 1><cfoutput>#k#</cfoutput></cfloop>"));
	}

	@Test
	public void outputOnlyLevelsNestAndOnlyOutputContextsWrite() throws Throwable {
		// f has output false, so both of its writes vanish; the first "yes" hides A, but
		// WriteOutput still prints W; cfsilent hides S; the second "yes" nests to level 2, hiding
		// C, and one "no" leaves D hidden; the next "no" shows E, and a third "no" stays at zero,
		// so F shows.
		assertEquals("WBEF", run("<cffunction name=\"f\" output=\"false\"><cfset WriteOutput(\"hidden\")>hid<cfreturn 1></cffunction>"
				+ "<cfset f()><cfsetting enablecfoutputonly=\"yes\">A<cfset WriteOutput(\"W\")><cfsilent><cfoutput>S</cfoutput></cfsilent>"
				+ "<cfoutput>B</cfoutput><cfsetting enablecfoutputonly=\"yes\">C<cfsetting enablecfoutputonly=\"no\">D"
				+ "<cfsetting enablecfoutputonly=\"no\">E<cfsetting enablecfoutputonly=\"no\">F"));
	}

	@Test
	public void loopsOfNoKnownFormAreTranslationErrors() throws Throwable {
		// An array loop and an index loop without from are both rejected during translation; the
		// leading newline moves the reported row of the second to 2.
		String[] pages = { "<cfloop array=\"#a#\" index=\"x\">#x#</cfloop>", "\n<cfloop index=\"i\" to=\"3\">x</cfloop>" };
		for (int i = 0; i < pages.length; i++) {
			try {
				PageRunner.source(pages[i]);
				fail(pages[i]);
			} catch (BaseException e) {
				assertEquals(i + 1, e.getErrorLocation().getRow());
			}
		}
	}
}
