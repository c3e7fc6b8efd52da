/*
 * Requests pages from the running test server. It checks that errors point at the CFML file, line
 * and column, including inside an included function library, and that changed pages are
 * recompiled. The second test rewrites a page and the configuration file under the web root and
 * moves their modification times forward so the changes are noticed. It restores the configuration
 * afterwards, deleting it if it did not exist before.
 */
package com.alvevel.smith.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Pages through the running web app: error positions, the compiler folder, recompilation. */
public class PageUtilTest {

	@Test
	public void errorsShowTheCfmlFileLineAndColumn() throws Exception {
		String body = TestServer.get("/translator/error.cfm");
		assertTrue(body, body.contains("error.cfm: line 3, column 7") && body.contains("nosuchvar"));
		body = TestServer.get("/translator/syntax.cfm");
		assertTrue(body, body.contains("syntax.cfm: line 2, column 11"));
		body = TestServer.get("/translator/udferr.cfm");
		// The error is reported in udflib.cfm, where the failing function is defined, not in the
		// page that called it.
		assertTrue(body, body.contains("udflib.cfm: line 2, column 3"));
	}

	@Test
	public void classesStayInTheCompilerFolderAndChangedPagesRunChanged() throws Exception {
		File page = new File(TestServer.webRoot(), "translator/changing.cfm");
		File out = new File(TestServer.webRoot(), "WEB-INF/_smithwork/_out");
		File config = new File(TestServer.webRoot(), "WEB-INF/_smithwork/_config_files/smith.config");
		Files.write(page.toPath(), "<cfoutput>#1+1#</cfoutput>".getBytes());
		assertEquals("2", TestServer.get("/translator/changing.cfm").trim());
		// With default settings only compiled class files are kept in _out for this page.
		assertEquals(".class", kept(out));
		// A missing config is saved as empty, so the finally block knows to delete it again.
		byte[] saved = config.exists() ? Files.readAllBytes(config.toPath()) : new byte[0];
		try {
			// Decoding and encoding both use ISO-8859-1, so the existing bytes round-trip
			// unchanged before the preserve_java key is appended.
			Files.write(config.toPath(), (new String(saved, "ISO-8859-1") + "\ncompiler.preserve_java=true\n").getBytes("ISO-8859-1"));
			// Times set ahead of now make the config and the page look newer than the loaded
			// versions, even with coarse filesystem timestamps.
			config.setLastModified(System.currentTimeMillis() + 2000);
			Files.write(page.toPath(), "<cfoutput>#1+2#</cfoutput>".getBytes());
			page.setLastModified(page.lastModified() + 2000);
			assertEquals("3", TestServer.get("/translator/changing.cfm").trim());
			// After recompiling with preserve_java, the generated .java file is kept next to the
			// class.
			assertEquals(".class.java", kept(out));
		} finally {
			Files.write(config.toPath(), saved);
			// Moving the time further ahead makes the restored config newer still, so it is read
			// again.
			config.setLastModified(System.currentTimeMillis() + 4000);
			if (saved.length == 0)
				config.delete();
		}
	}

	/** The kinds of files kept for changing.cfm: ".class", then ".java" if any. */
	private static String kept(File out) {
		String kinds = "";
		String[] names = out.list();
		for (int i = 0; i < names.length; i++)
			if (names[i].startsWith("cfchanging_cfm_"))
				kinds += names[i].endsWith(".java") ? "" : ".class";
		for (int i = 0; i < names.length; i++)
			if (names[i].startsWith("cfchanging_cfm_") && names[i].endsWith(".java"))
				kinds += ".java";
		return kinds;
	}
}
