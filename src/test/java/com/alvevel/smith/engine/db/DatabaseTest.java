package com.alvevel.smith.engine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.TestServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 8 through the running web app, on an in-memory H2 database (pages/db/). */
public class DatabaseTest {

	private static final String URL = "jdbc:h2:mem:smithtest;DB_CLOSE_DELAY=-1";

	static File configFile() {
		return new File(TestServer.webRoot(), "WEB-INF/_smithwork/_config_files/smith.config");
	}

	/** Adds (or replaces) settings in smith.config; a null value removes the key. */
	public static void configure(String... keyValues) throws IOException {
		TestServer.get("/db/none.cfm"); // the engine makes its config folder at start
		File file = configFile();
		Properties props = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] == null)
				props.remove(keyValues[i]);
			else
				props.setProperty(keyValues[i], keyValues[i + 1]);
		}
		long before = file.lastModified();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
		file.setLastModified(Math.max(System.currentTimeMillis(), before + 2000));
	}

	/** The data sources smithdb (one connection per request) and smithpool (pooled per query). */
	@BeforeClass
	public static void dataSources() throws IOException {
		Properties props = new Properties();
		if (configFile().exists()) {
			try (InputStream in = new FileInputStream(configFile())) {
				props.load(in);
			}
		}
		int i = 1;
		while (props.getProperty("db" + i + ".name") != null && !props.getProperty("db" + i + ".name").startsWith("smith"))
			i++;
		configure("db" + i + ".name", "smithdb", "db" + i + ".url", URL, "db" + i + ".driverclass", "org.h2.Driver",
				"db" + i + ".username", "sa", "db" + i + ".password", "", "db" + i + ".keepconn", "true",
				"db" + (i + 1) + ".name", "smithpool", "db" + (i + 1) + ".url", URL, "db" + (i + 1) + ".driverclass", "org.h2.Driver",
				"db" + (i + 1) + ".username", "sa", "db" + (i + 1) + ".password", "", "db" + (i + 1) + ".keepconn", "false");
	}

	static String post(String path, String form) throws IOException {
		HttpURLConnection c = TestServer.open(path);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	/** Inserts with #expr# (quote doubled), PreserveSingleQuotes and cfqueryparam (typed, null, list). */
	@Test
	public void insertsAndSelects() throws IOException {
		assertEquals("1|id,name,born,score|D'Arcy|D'Arcy|2020-03-04|1.50|1", TestServer.get("/db/insert.cfm").trim());
	}

	/** cfoutput query with startrow/maxrows (past the end), group (case-sensitive or not), nested groups, an empty query. */
	@Test
	public void outputsQueries() throws IOException {
		assertEquals("[2:Ann][3:Bob][4:Cid][5:Dan]\n(Bergen-Eve)(Oslo-Ann-Bob)(oslo-Cid)(Rome-Dan)\n"
				+ "(Bergen-Eve)(Oslo-Ann-Bob-Cid)(Rome-Dan)\n{NO(Bergen-Eve)(Oslo-Ann-Bob)(oslo-Cid)}{IT(Rome-Dan)}",
				TestServer.get("/db/output.cfm").trim());
	}

	/** cfloop query with startrow/endrow on a pooled data source; columns shadow page variables inside only. */
	@Test
	public void loopsOverQueries() throws IOException {
		assertEquals("2=two,3=three,\nfour;\npage|one,two,three,four|4", TestServer.get("/db/loop.cfm").trim());
	}

	/** cfinsert writes the posted fields that name columns (not the button); cfupdate only formfields, by primary key. */
	@Test
	public void insertsAndUpdatesFromForms() throws IOException {
		TestServer.get("/db/form.cfm?step=create");
		post("/db/form.cfm?step=insert", "id=1&name=Ann&town=Oslo&save=Save");
		assertEquals("1:Ann:Oslo;2:Bob's:Rome;", post("/db/form.cfm?step=insert", "id=2&name=Bob%27s&town=Rome"));
		assertEquals("1:Ann:Oslo;2:Bob's:Bergen;", post("/db/form.cfm?step=update", "id=2&name=Eve&town=Bergen"));
	}

	/** An inout parameter takes the function's result; cfprocresult names a result set, all its rows also beside an inout parameter. */
	@Test
	public void callsStoredProcedures() throws IOException {
		assertEquals("42|4|2,20,21,22|1|11", TestServer.get("/db/proc.cfm").trim());
	}

	/** An unknown data source, bad SQL and a too long cfqueryparam value give the error page with a database error. */
	@Test
	public void databaseErrorsShowTheErrorPage() throws IOException {
		String page = TestServer.get("/db/bad.cfm?kind=source");
		assertTrue(page, page.contains("database") && page.contains("The data source nosuchsource is not defined."));
		page = TestServer.get("/db/bad.cfm?kind=sql");
		assertTrue(page, page.contains("database") && page.contains("select * from no_such_table failed") && page.contains("line 4"));
		page = TestServer.get("/db/bad.cfm?kind=long");
		assertTrue(page, page.contains("The value toolong is longer than maxlength 3."));
	}

	/** The debug output lists queries (name, data source, records, SQL) and stored procedures. */
	@Test
	public void debugOutputListsQueriesAndProcedures() throws IOException {
		configure("debug", "true", "debug.queries", "true", "debug.storedprocs", "true", "debug.ip1", "127.0.0.1");
		try {
			String page = TestServer.get("/db/debug.cfm");
			assertTrue(page, page.matches("(?s).*<td>one</td><td>smithdb</td><td>1</td><td>\\d+</td><td><pre>select 1 as n</pre>.*"));
			assertTrue(page, page.matches("(?s).*<td>abs</td><td>smithdb</td><td>\\d+</td>.*"));
		} finally {
			configure("debug", null, "debug.queries", null, "debug.storedprocs", null, "debug.ip1", null);
		}
	}
}
