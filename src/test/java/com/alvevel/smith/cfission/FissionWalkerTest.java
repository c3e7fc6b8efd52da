/*
 * Runs FissionWalker.main on small CFML files written to a JUnit temporary folder. It checks the
 * printed tree dump, the one-line report of test mode and the IOException thrown for a missing
 * file.
 */
package com.alvevel.smith.cfission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FissionWalkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String page(String name, String src) throws IOException {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(src);
		w.close();
		return f.getPath();
	}

	/** Runs FissionWalker.main and returns what it printed on stdout and stderr. */
	private static String walk(String... args) throws IOException {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(buf, true);
		System.setOut(ps);
		// Both streams share one buffer, so their lines appear in the order they were printed.
		System.setErr(ps);
		try {
			FissionWalker.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Carriage returns are removed so the comparisons do not depend on line ends.
		return buf.toString().replace("\r", "");
	}

	@Test
	public void dumpsTheParseTree() throws IOException {
		String p = page("page.cfm", "<cfoutput>Hi #name#!</cfoutput>\n<cfset x = 1>");
		String out = walk(p);
		// Each dump line shows depth, line and column in angle brackets, indented two spaces per
		// level.
		assertTrue(out, out.startsWith("Fission of " + p + " started...\n<0:1,1>  start!\n  <1:1,1> @output<ct>\n"
				+ "    <2:1,11> pcdata: len=3 <Hi\\20>\n    <2:1,14>  ?cfout\n      <3:1,15> expression single\n"
				+ "        <4:1,15> name: name\n"));
		assertTrue(out, out.contains("  <1:2,1> @set<ct>\n    <2:2,8> expression =\n"));
		assertTrue(out, out.endsWith("\nFission completed!\n"));
	}

	@Test
	public void testModeReportsOkOrTheError() throws IOException {
		String good = page("good.cfm", "<cfif a>b</cfif>");
		// Test mode is chosen by /T or /t, and it prints only the file name followed by OK or
		// ERROR.
		assertEquals("fission: " + good + "   OK\n", walk(good, "/T"));
		String bad = page("bad.cfm", "<cfif a>\n<cfset x = >\n</cfif>");
		String out = walk(bad, "/t");
		assertTrue(out, out.startsWith("fission: " + bad + "   ERROR!\nFission encountered errors during parse.\n"));
		assertTrue(out, out.contains("ParseException: Encountered \" \">\" \"> \"\" at line 2, column 12."));
	}

	@Test
	public void missingFileIsReported() throws IOException {
		String p = new File(tmp.getRoot(), "none.cfm").getPath();
		try {
			walk(p);
			// A missing file must make main throw rather than print a report.
			fail();
		} catch (IOException e) {
			assertEquals("File '" + p + "' doesn't exist.", e.getMessage());
		}
	}
}
