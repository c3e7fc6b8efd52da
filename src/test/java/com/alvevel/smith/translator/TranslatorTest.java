/*
 * Checks translation rules by running inline CFML through PageRunner and comparing the output. It
 * covers operator precedence and comparison, escaping, nested templates, break and continue,
 * script control flow, catch matching, cfparam, query loops and grouped output, tag
 * implementations, translation errors and the template filler. Most tests run a snippet end to
 * end; some inspect the generated Java or expect translation to throw.
 */
package com.alvevel.smith.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvevel.smith.engine.exception.BaseException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Translation rules: pages are translated, compiled with Janino and run against a SmithContext. */
public class TranslatorTest {

	private static String run(String cfml) throws Throwable {
		return new PageRunner().run(cfml);
	}

	@Test
	public void operatorsFollowCfmlPrecedence() throws Throwable {
		// 2^3^2 gives 64, so ^ groups left; -2^2 gives 4, so unary minus binds tighter; "a" & 1 +
		// 1 gives a2; "10" GT "9" compares as numbers; "b" GT "A" ignores case; false AND nosuch
		// gives false without reading nosuch.
		assertEquals("7 9 64 4 3 1 3.5 a2 true true true true true true true false true false", run("<cfoutput>"
				+ "#1+2*3# #(1+2)*3# #2^3^2# #-2^2# #10 \\ 3# #10 mod 3# #7/2# #\"a\" & 1 + 1# #1 EQ 1 AND 2 GT 1# #NOT 1 EQ 2#"
				+ " #\"abc\" CONTAINS \"B\"# #\"abc\" does not contain \"x\"# #\"a\" IS \"A\"# #\"10\" GT \"9\"# #\"b\" GT \"A\"#"
				+ " #1 IMP 0# #0 EQV 0# #false AND nosuch#</cfoutput>"));
	}

	@Test
	public void divisionByZeroIsAnExpressionError() throws Throwable {
		assertEquals("expression", run("<cftry><cfset x = 1 / 0><cfcatch><cfoutput>#cfcatch.type#</cfoutput></cfcatch></cftry>"));
	}

	@Test
	public void outputEscapesHashesQuotesAndMarkers() throws Throwable {
		// Text outside cfoutput, including a lone #, quotes, backslashes, comment-like markers,
		// non-ASCII characters and CRLF, must come through unchanged.
		String text = "a#b## \"q\" \\n @ /*@9,9*/ \u00e9\u20ac\r\n";
		assertEquals(text + "#\"q\" 'x' \\n @ /*@9,9*/ say \"hi\" # it's.", run(text
				+ "<cfoutput>##\"q\" 'x' \\n @ #\"/*@9,9*/\"# #\"say \"\"hi\"\" ##\"# #'it''s'#.</cfoutput>"));
	}

	@Test
	public void nestedTemplatesHaveTheirOwnLocals() throws Throwable {
		// Nested cfsilent blocks drop x and y, so s holds only the cfoutput, and each of the four
		// passes sees its own i and j.
		assertEquals("1a,1b,2a,2b,", run("<cfloop index=\"i\" from=\"1\" to=\"2\"><cfloop list=\"a,b\" index=\"j\">"
				+ "<cfsavecontent variable=\"s\"><cfsilent><cfsilent>x</cfsilent>y</cfsilent><cfoutput>#i##j#</cfoutput></cfsavecontent>"
				+ "<cfoutput>#s#,</cfoutput></cfloop></cfloop>"));
	}

	@Test
	public void tagBreakAndContinueReachTheLoopThroughOutputAndSwitch() throws Throwable {
		// i=1 prints, 2 continues, 3 prints, 4 matches the case list "9,4" and breaks out of the
		// loop, so 5 never runs: "13".
		assertEquals("13", run("<cfloop index=\"i\" from=\"1\" to=\"5\"><cfoutput><cfif i EQ 2><cfcontinue></cfif>"
				+ "<cfswitch expression=\"#i#\"><cfcase value=\"9,4\"><cfbreak></cfcase><cfdefaultcase>#i#</cfdefaultcase></cfswitch>"
				+ "</cfoutput></cfloop>"));
	}

	@Test
	public void scriptLoopsAndSwitchFallThrough() throws Throwable {
		// i=1 falls through to append a and b, then 1; i=2 the same; i=3 appends b and continue
		// skips the number; i=4 appends d4; the key loop adds "x", and then k=3 and w=3.
		assertEquals("ab1ab2bd4x33", run("<cfscript>r = \"\"; for (i = 1; i LTE 4; i = i + 1) { switch (i) { case 1: case 2:"
				+ " r = r & \"a\"; case 3: r = r & \"b\"; break; default: r = r & \"d\"; } if (i EQ 3) continue; r = r & i; }"
				+ " k = 0; do { k = k + 1; } while (k LT 3); s = structnew(); s.x = 1; for (key in s) r = r & key;"
				+ " w = 0; while (true) { w = w + 1; if (w GT 2) break; }</cfscript><cfoutput>#r##k##w#</cfoutput>"));
	}

	@Test
	public void catchMatchesTypesAndRethrows() throws Throwable {
		// "my.app" catches my.app.err as a dotted prefix; an undefined variable is an expression
		// error, which the application catch skips; cfrethrow keeps the inner message; cfabort is
		// not caught, so neither "caught" nor "after" appears.
		assertEquals("my.app.err/m1/d1/e1|expression|in|expression|", run("<cftry><cfthrow type=\"my.app.err\" message=\"m1\""
				+ " detail=\"d1\" errorcode=\"e1\"><cfcatch type=\"expression\">E</cfcatch><cfcatch type=\"my.app\"><cfoutput>"
				+ "#cfcatch.type#/#cfcatch.message#/#cfcatch.detail#/#cfcatch.errorcode#</cfoutput></cfcatch></cftry>|"
				+ "<cftry><cftry><cfset x = nosuch><cfcatch type=\"application\">no</cfcatch></cftry>"
				+ "<cfcatch type=\"any\"><cfoutput>#cfcatch.type#</cfoutput></cfcatch></cftry>|"
				+ "<cftry><cftry><cfthrow message=\"in\"><cfcatch><cfrethrow></cfcatch></cftry>"
				+ "<cfcatch><cfoutput>#cfcatch.message#</cfoutput></cfcatch></cftry>|"
				+ "<cfscript>try { y = nosuch; } catch (expression e) { r = e.type; }</cfscript><cfoutput>#r#</cfoutput>|"
				+ "<cftry><cfabort><cfcatch>caught</cfcatch></cftry>after"));
	}

	@Test
	public void paramSetsDefaultsAndChecksTypes() throws Throwable {
		// The second cfparam leaves p at 1 because p exists; the struct check on 1 fails; a param
		// with no default and no variable is an error.
		assertEquals("1 bad required", run("<cfparam name=\"p\" default=\"1\"><cfparam name=\"p\" default=\"2\" type=\"numeric\">"
				+ "<cfoutput>#p#</cfoutput> <cftry><cfparam name=\"p\" type=\"struct\"><cfcatch>bad</cfcatch></cftry> "
				+ "<cftry><cfparam name=\"nothing\"><cfcatch>required</cfcatch></cftry>"));
	}

	@Test
	public void queryLoopsAndGroupedOutput() throws Throwable {
		// group="g" prints one heading per run of equal g with the inner cfoutput looping that
		// run's rows; startrow=2 gives rows 2 and 3; maxrows=2 stops after two rows.
		assertEquals("a:12;b:3;|23|12", run("<cfscript>q = QueryNew(\"g,v\"); QueryAddRow(q, 3);"
				+ " QuerySetCell(q, \"g\", \"a\", 1); QuerySetCell(q, \"v\", \"1\", 1); QuerySetCell(q, \"g\", \"a\", 2);"
				+ " QuerySetCell(q, \"v\", \"2\", 2); QuerySetCell(q, \"g\", \"b\", 3); QuerySetCell(q, \"v\", \"3\", 3);</cfscript>"
				+ "<cfoutput query=\"q\" group=\"g\">#g#:<cfoutput>#v#</cfoutput>;</cfoutput>|"
				+ "<cfloop query=\"q\" startrow=\"2\"><cfoutput>#v#</cfoutput></cfloop>|<cfoutput query=\"q\" maxrows=\"2\">#v#</cfoutput>"));
	}

	@Test
	public void tagImplsRunThroughTheGenericHandler() throws Throwable {
		// Creates a subfolder "sub" in a temporary folder so the directory listing can be compared
		// with "sub".
		File dir = new File(System.getProperty("java.io.tmpdir"), "smith-translator-dir");
		new File(dir, "sub").mkdirs();
		String page = "<cfdirectory action=\"list\" directory=\"" + dir.getAbsolutePath() + "\" name=\"d\"><cfoutput>#d.name#</cfoutput>";
		String source = PageRunner.source(page);
		// The generated Java sets the unset filter as SmOp._str(null) and then calls doTag.
		assertTrue(source, source.contains(".setFilter(SmOp._str(null));") && source.contains(".doTag();"));
		assertEquals("sub", run(page));
	}

	@Test
	public void unknownTagsAndMisplacedStatementsAreTranslationErrors() throws Throwable {
		String[] pages = { "<cfgrid name=\"g\">", "<cfscript>break;</cfscript>", "<cfoutput>#f(a=1, 2)#</cfoutput>" };
		for (int i = 0; i < pages.length; i++) {
			try {
				PageRunner.source(pages[i]);
				fail(pages[i]);
			} catch (BaseException e) {
				assertEquals(1, e.getErrorLocation().getRow());
			} catch (com.alvevel.smith.cfission.ParseException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("line 1"));
			}
		}
	}

	@Test
	public void templatesFillKeysInOnePass() {
		Map map = new HashMap();
		map.put("name", "\"${type}\"");
		map.put("type", null);
		map.put("defaultvalue", "x");
		// ${type} arriving inside the name value is not expanded again, and the null value for
		// type prints as null.
		assertEquals("SmOp._param(ctx, \"${type}\", null, x);\n", TransTemplater.getInstance().fillTemplate("param", map).toString());
		map.remove("type");
		try {
			// With type removed from the map, filling the template throws IllegalStateException
			// naming the missing key.
			TransTemplater.getInstance().fillTemplate("param", map);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'type'"));
		}
	}
}
