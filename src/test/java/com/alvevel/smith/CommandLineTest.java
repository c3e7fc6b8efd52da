/*
 * Checks that CommandLine.main with no arguments prints the banner, then a dashed rule, then the
 * change log.
 */
package com.alvevel.smith;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandLineTest {

	@Test
	public void printsVersionAndChangeLog() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			CommandLine.main(new String[0]);
		} finally {
			// Restored in finally, so a throwing main still gives System.out back to later tests.
			System.setOut(old);
		}
		// Carriage returns are dropped so the \n checks also hold for Windows line ends.
		String out = buf.toString().replace("\r", "");
		assertTrue(out, out.contains("Smith ColdFusion engine, version 1.3b6\n-----"));
		assertTrue(out, out.contains("Log Of Changes:"));
		assertTrue(out, out.contains("\nVersion 1.3b6\n"));
	}
}
