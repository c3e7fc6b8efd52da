/*
 * Drives the shared TestServer over HTTP and checks whole page outputs. The tests cover the root
 * redirect, .cfm URLs with extra text after them, and a POST that carries both URL and form
 * values. They also cover the lookup of Application pages by folder, output written before an
 * error page, and the debug block. That block is switched by settings written through
 * DatabaseTest.configure.
 */
package com.alvevel.smith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.engine.db.DatabaseTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.junit.Test;

/** Issue 5 jobs through the running web app (pages/core/): URL rewriting, a page, application pages, errors, debugging. */
public class PagesTest {

	@Test
	public void rootRedirectsAndCfmUrlsAreRewritten() throws Exception {
		HttpURLConnection c = TestServer.open("/");
		// Redirects are not followed, so the 302 and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/index.cfm"));
		// Text after .cfm, whether "&a=1" or "/extra", must still run page.cfm; the two expected
		// outputs differ only in their second field.
		assertTrue(TestServer.get("/core/page.cfm&a=1").contains(" HE 1 none "));
		assertTrue(TestServer.get("/core/page.cfm/extra").contains(" HE none none "));
	}

	@Test
	public void pageRunsOutputSetsScriptsConditionsAndScopes() throws Exception {
		HttpURLConnection c = TestServer.open("/core/page.cfm?a=U");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("f=F".getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		// The \A delimiter makes Scanner return the whole body as one token.
		String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals("text #n# # 5 deep 2 HE U F 6 big 2\nmid", body.trim());
	}

	@Test
	public void nearestApplicationPageRunsFirstAndOnRequestEndBesideItLast() throws Exception {
		assertEquals("top\n|end:top+p", TestServer.get("/core/app/sub/p.cfm").trim());
		assertEquals("near", TestServer.get("/core/app/near/p.cfm").trim());
	}

	@Test
	public void errorPageFollowsTheOutputMadeBeforeTheError() throws Exception {
		String body = TestServer.get("/core/partial.cfm").trim();
		// Searching from index 1 finds no second "before", so the output made before the error
		// appears once, ahead of the error message.
		assertTrue(body, body.startsWith("before") && body.indexOf("before", 1) < 0);
		assertTrue(body, body.contains("Variable nosuch is undefined."));
	}

	@Test
	public void debugOutputFollowsThePageForListedAddresses() throws Exception {
		DatabaseTest.configure("debug", "true", "debug.ip1", "127.0.0.1", "debug.details", "true", "debug.exceptions", "true",
				"debug.url", "true");
		try {
			String body = TestServer.get("/core/debug.cfm?q=1");
			assertTrue(body, body.startsWith("x!") && body.contains("<div class=\"smithdebug\">"));
			assertTrue(body, body.contains("<tr><td>/core/debug.cfm</td><td>") && body.contains("<tr><td>t1</td><td>"));
			assertTrue(body, body.contains("<td>application</td><td>caught one</td><td>1</td><td>39</td>"));
			assertTrue(body, body.contains("<tr><th>q</th><td>1</td></tr>"));
			DatabaseTest.configure("debug.ip1", "10.0.0.1");
			// With only another address listed, the same page comes back without any debug block.
			assertEquals("x!", TestServer.get("/core/debug.cfm"));
		} finally {
			// Reset in finally so the debug settings do not carry over into other tests when an
			// assertion fails.
			DatabaseTest.configure("debug", null, "debug.ip1", null, "debug.details", null, "debug.exceptions", null, "debug.url", null);
		}
	}
}
