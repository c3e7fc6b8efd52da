/*
 * Requests test pages from the running web app through TestServer and checks the output of
 * components, Java objects, custom tags and error pages. Most tests compare the page body with all
 * whitespace removed, either by substring or exactly. One test first writes a custom tag file into
 * the web root, so the page it requests can find that tag. The error test opens the connection
 * itself and reads the body from the error stream when the status is 400 or higher.
 */
package com.alvevel.smith.engine.cfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.junit.Test;

/**
 * Issue 11 through the running web app: components, Java objects and custom tags (pages under
 * src/test/resources/pages/cfc).
 */
public class ComponentsTest {

	/**
	 * Removing every whitespace run makes the expectations independent of indentation and line
	 * breaks, but it also joins words, which is why an expectation reads "asquareofarea16".
	 */
	private static String text(String path) throws Exception {
		return TestServer.get(path).replaceAll("\\s+", "");
	}

	@Test
	public void componentCreatedObjectedInvokedAndCalled() throws Exception {
		assertTrue(text("/cfc/components.cfm").contains("area=9;sq2=4;r1=103;r2=115;props=side;r3=108;r4=8;"));
	}

	@Test
	public void inheritedMethodsSuperAndBaseMetadata() throws Exception {
		assertTrue(text("/cfc/inherit.cfm").contains("asquareofarea16;super=0;base=cfc.shapes.Shape;"));
	}

	@Test
	public void javaObjectsInstanceAndStaticMembers() throws Exception {
		assertTrue(text("/cfc/java.cfm").contains("it=true;keys=1;sub=1;size=2;first=a;sb=xy;len=2;max=2147483647;hex=ff;time=true;"));
	}

	@Test
	public void customTagAttributesCallerGeneratedContentCfmoduleTemplateAndCfexit() throws Exception {
		// An exact match rather than contains, so any stray output from the tags or from the text
		// after cfexit fails the test.
		assertEquals("[T:inner]caller=n1;[M:viaTemplate][E:both]n2;xxx", text("/cfc/tags.cfm"));
	}

	@Test
	public void cfmoduleByNameAndCfTagFromTheDefaultCustomTagFolder() throws Exception {
		// The tag must exist before the page is requested; mkdirs just returns false when the
		// folder is already there.
		File dir = new File(TestServer.webRoot(), "WEB-INF/customtags/cfctest");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "nbox.cfm"));
		// The tag acts only in end mode, replacing its generated content with the title in braces,
		// so each use on the page yields one pair such as {N}.
		out.write("<cfif thistag.executionMode EQ \"end\"><cfset thistag.generatedContent = \"{\" & attributes.title & \"}\"></cfif>".getBytes("UTF-8"));
		out.close();
		assertEquals("{N}{D}", text("/cfc/modname.cfm"));
	}

	@Test
	public void nestedCustomTagsFindTheirBaseTag() throws Exception {
		assertEquals("items=ab|CF_INNER,CF_OUTER;CF_INNER,CF_OUTER;", text("/cfc/nested.cfm"));
	}

	@Test
	public void missingComponentMethodPrivateMethodAndCustomTagShowTheErrorPage() throws Exception {
		// Each case sends a different value of the what parameter, which picks the failure that
		// missing.cfm causes.
		assertError("component", "The component shapes.Nope was not found.");
		assertError("method", "The function nope with 0 argument(s) is not defined.");
		assertError("private", "The function secret with 0 argument(s) is not defined.");
		assertError("tag", "The custom tag page of CF_NOPE was not found.");
	}

	private static void assertError(String what, String message) throws Exception {
		HttpURLConnection connection = TestServer.open("/cfc/missing.cfm?what=" + what);
		int status = connection.getResponseCode();
		// HttpURLConnection throws from getInputStream for error statuses, so the body of an error
		// page has to be read from getErrorStream.
		InputStream in = (status >= 400 ? connection.getErrorStream() : connection.getInputStream());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Copies raw bytes until read returns -1, so a multi-byte UTF-8 character is never split
		// before the decoding below.
		for (int b = in.read(); b >= 0; b = in.read())
			body.write(b);
		// The message names the case and includes the body, so a failure shows which error page
		// was wrong.
		assertTrue(what + ": " + body, body.toString("UTF-8").contains(message));
	}
}
