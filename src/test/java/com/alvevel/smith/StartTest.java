/*
 * Checks the shared test web app after it starts. A static file must be served as text/plain with
 * its exact content. The work folder must hold the error JSP, the log file and a log.properties
 * whose placeholder was replaced by the log folder path.
 */
package com.alvevel.smith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;

import org.junit.Test;

/** The web app starts in its host: Admin makes WEB-INF/_smithwork and the log; AllServlet serves static files. */
public class StartTest {

	@Test
	public void startsAndServesStaticFiles() throws Exception {
		HttpURLConnection c = TestServer.open("/build/hello.txt");
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
		assertEquals("static text\n", TestServer.get("/build/hello.txt"));
		File work = new File(TestServer.webRoot(), "WEB-INF/_smithwork");
		assertTrue(new File(work, "_resources/_error/error.jsp").isFile());
		assertTrue(new File(work, "_log/smith.log").isFile());
		String log = new String(java.nio.file.Files.readAllBytes(new File(work, "_config_files/log.properties").toPath()), "ISO-8859-1");
		assertTrue(log, log.contains(new File(work, "_log").getPath()) && !log.contains("@LOG_ROOT@"));
	}

	@Test
	public void missingAndParentPathsAnswer404() throws Exception {
		assertEquals(404, TestServer.open("/build/none.txt").getResponseCode());
		// %2e%2e is an encoded "..", so a path that climbs out and back in must still get 404.
		assertEquals(404, TestServer.open("/build/%2e%2e/build/hello.txt").getResponseCode());
	}
}
