package com.alvevel.smith.engine.tagimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.TestServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 10 through the running web app: pages/forms/. */
public class FormTagsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dir() throws IOException {
		return URLEncoder.encode(tmp.getRoot().getAbsolutePath(), "UTF-8");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void formRendersWithItsScriptInTheHead() throws IOException {
		String page = TestServer.get("/forms/form.cfm");
		int head = page.indexOf("<head>");
		assertTrue(page, head >= 0 && page.indexOf("<script") > head && page.indexOf("<script") < page.indexOf("<title>"));
		assertTrue(page.contains("function _smith_check(f, n, required"));
		assertTrue(page.contains("_smith_check(f, 'age', true, 'integer', {range: [1.0, 120.0]}, 'Age must be 1 to 120', null, null)"));
		assertTrue(page.contains("<form name=\"f1\" id=\"f1\" action=\"form.cfm\" method=\"post\" onsubmit=\"if (!_smith_checkform_1(this)) return false;\">"));
		assertTrue(page, page.contains("<input type=\"text\" name=\"age\" data-role=\"x\" class=\"wide\">"));
		assertTrue(page, page.contains("<select name=\"color\">\n<option value=\"1\">Red</option>\n<option value=\"2\" selected>Blue</option>\n<option value=\"\">none</option></select>"));
	}

	@Test
	public void postedValueIsPreserved() throws IOException {
		HttpURLConnection c = TestServer.open("/forms/form.cfm");
		c.setDoOutput(true);
		c.getOutputStream().write("age=33&color=1".getBytes(StandardCharsets.UTF_8));
		String page = ApplicationTagsTest.body(c);
		assertTrue(page.contains("name=\"age\" value=\"33\""));
		assertTrue(page.contains("<option value=\"1\" selected>Red</option>"));
	}

	/** Runs the page's script in node with a fake form: the empty required field stops the submit. */
	@Test
	public void emptyRequiredFieldStopsTheSubmit() throws Exception {
		String page = TestServer.get("/forms/form.cfm");
		String script = page.substring(page.indexOf('>', page.indexOf("<script")) + 1, page.indexOf("</script>"));
		File js = tmp.newFile("check.js");
		Files.write(js.toPath(), (script + "var shown = []; function alert(m) { shown.push(m); }\n"
				+ "function form(age) { return {elements: {age: {type: 'text', value: age, focus: function() {}},"
				+ " color: {options: [{value: '2', selected: true}]}}}; }\n"
				+ "console.log([_smith_checkform_1(form('')), _smith_checkform_1(form('130')), _smith_checkform_1(form('33'))].join() + ' ' + shown.join('|'));\n")
				.getBytes(StandardCharsets.UTF_8));
		Process node;
		try {
			node = new ProcessBuilder("node", js.getAbsolutePath()).redirectErrorStream(true).start();
		} catch (IOException e) {
			Assume.assumeNoException("node is not installed", e);
			return;
		}
		assertTrue(node.waitFor(20, TimeUnit.SECONDS));
		String out = ApplicationTagsTest.readAll(node.getInputStream()).trim();
		assertEquals("false,false,true Age must be 1 to 120|Age must be 1 to 120", out);
	}

	private String upload(String nc, String type, String file) throws IOException {
		return upload(nc, type, file, dir());
	}

	private String upload(String nc, String type, String file, String dir) throws IOException {
		HttpURLConnection c = TestServer.open("/forms/upload.cfm?nc=" + nc + "&dir=" + dir);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"" + file + "\"\r\nContent-Type: " + type
					+ "\r\n\r\n" + (file.isEmpty() ? "" : "some text") + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return ApplicationTagsTest.body(c);
	}

	@Test
	public void uploadSavesRefusesAndRenames() throws IOException {
		assertTrue(upload("error", "text/plain", "note.txt").contains("file=note.txt;"));
		assertEquals("some text", read(new File(tmp.getRoot(), "note.txt")));
		assertTrue(upload("makeunique", "text/plain", "note.txt").contains("file=note1.txt;"));
		assertTrue(new File(tmp.getRoot(), "note1.txt").exists());
		assertTrue(upload("error", "text/plain", "note.txt").contains("already exists"));
		assertTrue(upload("overwrite", "image/png", "note.txt").contains("not accepted"));
		assertTrue(upload("makeunique", "text/plain", "").contains("the form field doc holds no uploaded file."));
		assertEquals(2, tmp.getRoot().list().length);
		assertTrue(upload("error", "text/plain", "README").contains("file=README;"));
		// a relative destination is a folder under the temp directory
		assertTrue(upload("error", "text/plain", "rel.txt", tmp.getRoot().getName()).contains("file=rel.txt;"));
		assertTrue(new File(tmp.getRoot(), "rel.txt").exists());
	}

	@Test
	public void fileActionsChangeTheDisk() throws IOException {
		assertTrue(TestServer.get("/forms/files.cfm?dir=" + dir()).contains("[one\ntwo\n]"));
		assertEquals("one\ntwo\n", read(new File(tmp.getRoot(), "a.txt")));
		assertEquals("one\ntwo\n", read(new File(tmp.getRoot(), "sub/c.txt")));
		assertFalse(new File(tmp.getRoot(), "b.txt").exists());
		assertFalse(new File(tmp.getRoot(), "gone.txt").exists());
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(tmp.getRoot(), "m.txt").toPath())));
	}

	@Test
	public void directoryIsListedCreatedRenamedDeleted() throws IOException {
		Files.write(new File(tmp.getRoot(), "x.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		String base = "/forms/dir.cfm?dir=" + dir() + "&op=";
		String made = TestServer.get(base + "create");
		assertTrue(made, made.contains("made|Dir|") && made.contains("txt=1;"));
		String renamed = TestServer.get(base + "rename");
		assertTrue(renamed, renamed.contains("renamed|Dir|") && renamed.indexOf("renamed|") < renamed.indexOf("x.txt|File|3;"));
		assertFalse(TestServer.get(base + "delete").contains("renamed"));
		assertFalse(new File(tmp.getRoot(), "renamed").exists());
	}

	@Test
	public void missingSourceShowsTheErrorPage() throws IOException {
		assertTrue(TestServer.get("/forms/missing.cfm?dir=" + dir()).contains("nothere.txt"));
	}

	@Test
	public void inputOutsideAFormIsAnError() throws IOException {
		assertTrue(TestServer.get("/forms/noform.cfm").contains("cfinput must be inside cfform."));
	}
}
