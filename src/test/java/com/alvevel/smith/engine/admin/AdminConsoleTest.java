/*
 * Exercises the admin page over HTTP and keeps the session in one cookie. Each test checks the
 * HTML answers and the smith.config file that the console writes in the web app's work folder.
 * Tests run in name order. JUnit makes a new instance per test, so most tests log in first, and
 * the password is static so that a change to it outlives the instance.
 */
package com.alvevel.smith.engine.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvevel.smith.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The admin console through the running web app: each action is posted as the pages post it and
 * the saved smith.config is read back. The password test runs last, as it leaves a password set.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminConsoleTest {

    private static final String ADMIN = "/IDE/admin.html";
    /**
     * Static so that the value set by zPasswordThenOnlyItLogsIn is the one used by any later
     * login.
     */
    private static String password = "";
    /**
     * Only the name=value part of the last Set-Cookie header; it is sent back on each later
     * request of the same test.
     */
    private String cookie;
    /**
     * Status code of the last response, read by tests that expect 404.
     */
    private int status;

    private String request(String method, String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        // params alternate name and value; values are URL-encoded as UTF-8 but names are not, so
        // ("a", "x y") gives a=x+y.
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        boolean get = "GET".equals(method);
        // For GET the form goes into the query string; for POST it becomes the urlencoded body.
        HttpURLConnection c = TestServer.open(get && form.length() > 0 ? path + "?" + form : path);
        // Redirects are not followed, so their cookie and status are seen here.
        c.setInstanceFollowRedirects(false);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null)
            cookie = setCookie.split(";")[0];
        // Status 400 and above is read from the error stream, which may be null; read then returns
        // an empty array.
        return new String(read(status < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
        }
        return out.toByteArray();
    }

    private String post(String... params) throws IOException {
        return request("POST", ADMIN, params);
    }

    private String login() throws IOException {
        // Uses the shared password, so logins keep working after the password test has changed it.
        return post("action", "login", "password", password);
    }

    private static File configFile() {
        return new File(TestServer.webRoot(), "WEB-INF/_smithwork/_config_files/smith.config");
    }

    private static Properties load(File file) throws IOException {
        Properties props = new Properties();
        // A file that does not exist gives empty properties rather than an error.
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            props.load(in);
            in.close();
        }
        return props;
    }

    private static Properties saved() throws IOException {
        return load(configFile());
    }

    /**
     * The key start ("db2.") of the numbered entry whose key ends in suffix with that value, or null.
     */
    private static String entry(String prefix, String suffix, String value) throws IOException {
        // Numbered keys are scanned from 1 upward until a number is missing, so a gap hides later
        // entries; db1.name=x and db2.name=adm give "db2.".
        Properties props = saved();
        for (int i = 1; props.getProperty(prefix + i + suffix) != null; i++) {
            if (props.getProperty(prefix + i + suffix).equals(value))
                return prefix + i + ".";
        }
        return null;
    }

    private static File folder(String name) throws IOException {
        // Each call makes a new, uniquely named folder in the system temp directory.
        return Files.createTempDirectory(name).toFile();
    }

    private static void assertError(String page, String error) {
        // An error needs both the error class marker and the message text on the page.
        assertTrue(page, page.contains("class=\"error\"") && page.contains(error));
    }

    @Test
    public void loginLogoutAndResources() throws IOException {
        // Without a session, a GET of the page or of a menu item shows the login form.
        assertTrue(request("GET", ADMIN).contains("name=\"password\""));
        assertTrue(request("GET", ADMIN, "menu_item", "server").contains("name=\"password\""));
        String page = post("action", "login", "password", "wrong");
        assertTrue(page, page.contains("Wrong password"));
        // The empty-password login is only tried while no password has been set.
        if ("".equals(password)) {
            page = post("action", "login", "password", "");
            assertTrue(page, page.contains("Log out") && page.contains("menu_item=data_sources"));
        }
        page = request("GET", ADMIN, "menu_item", "changes");
        assertTrue(page, page.contains("Version 1.3b6"));
        page = request("GET", ADMIN, "action", "logout");
        assertTrue(page.contains("name=\"password\""));
        assertTrue(request("GET", ADMIN, "menu_item", "home").contains("name=\"password\""));
        // Files under /IDE/_admin are requested directly: the JSP still shows the login form, the
        // stylesheet and the image are served as they are, and an unknown name gives 404.
        assertTrue(request("GET", "/IDE/_admin/admin.jsp").contains("name=\"password\""));
        assertTrue(request("GET", "/IDE/_admin/styles.css").contains("#menu"));
        assertTrue(request("GET", "/IDE/_admin/Images/ValidationOk.gif").startsWith("GIF89a"));
        request("GET", "/IDE/_admin/nothing.css");
        assertEquals(404, status);
    }

    @Test
    public void serverLimitSendsRequestsToTheOutOfMemoryPage() throws IOException {
        login();
        // Each invalid field yields an error and nothing is saved, which the check of the stored
        // limit confirms.
        String page = post("menu_item", "server", "action", "save", "freememorylimit", "lots", "outofmemorypage", "", "encoding", "");
        assertError(page, "whole number");
        assertError(post("menu_item", "server", "action", "save", "encoding", "no-such-charset"), "Unknown encoding");
        assertError(post("menu_item", "server", "action", "save", "outofmemorypage", "busy.jsp"), "starting with /");
        assertFalse("lots".equals(saved().getProperty("server.freememorylimit")));
        try {
            page = post("menu_item", "server", "action", "save", "freememorylimit", "999999999",
                "outofmemorypage", "/admin/oom.html", "encoding", "ISO-8859-1");
            assertTrue(page, page.contains("The changes are saved."));
            // Once this limit is saved, requests get the out-of-memory page, the admin page and
            // its stylesheet included.
            assertTrue(request("GET", ADMIN, "menu_item", "server").contains("Out of memory: try later."));
            assertEquals("999999999", saved().getProperty("server.freememorylimit"));
            assertEquals("/admin/oom.html", saved().getProperty("server.outofmemorypage"));
            assertEquals("ISO-8859-1", saved().getProperty("server.encoding"));
            assertTrue(request("GET", "/IDE/_admin/styles.css").contains("Out of memory"));
        } finally {
            // The limit is undone by editing the file directly, since the console itself now
            // answers with the out-of-memory page.
            Properties props = saved();
            props.remove("server.freememorylimit");
            props.remove("server.outofmemorypage");
            props.remove("server.encoding");
            OutputStream out = new FileOutputStream(configFile());
            props.store(out, null);
            out.close();
            // A modification time 5000 ms ahead makes the file newer than the copy written a
            // moment before, ahead of the request to reload.cfm.
            configFile().setLastModified(System.currentTimeMillis() + 5000);
            request("GET", "/admin/reload.cfm");
        }
        page = request("GET", ADMIN, "menu_item", "server");
        // After the reload the defaults are back: limit 0 and UTF-8.
        assertTrue(page, page.contains("name=\"freememorylimit\" value=\"0\"") && page.contains("value=\"UTF-8\""));
    }

    @Test
    public void mailSettings() throws IOException {
        login();
        assertError(post("menu_item", "mail", "action", "save", "server", "mail.example.org", "port", "smtp"), "whole numbers");
        String page = post("menu_item", "mail", "action", "save", "server", "mail.example.org", "port", "2525",
            "username", "joe", "password", "pw", "timeout", "30");
        assertTrue(page, page.contains("The changes are saved.") && page.contains("value=\"mail.example.org\""));
        Properties props = saved();
        assertEquals("mail.example.org", props.getProperty("mail.server"));
        assertEquals("2525", props.getProperty("mail.port"));
        assertEquals("joe", props.getProperty("mail.username"));
        assertEquals("pw", props.getProperty("mail.password"));
        assertEquals("30", props.getProperty("mail.timeout"));
        // Saving with no fields stores the server as an empty string rather than removing the key.
        post("menu_item", "mail", "action", "save");
        assertEquals("", saved().getProperty("mail.server"));
    }

    @Test
    public void debuggingSectionsAndAddresses() throws IOException {
        login();
        // Check boxes that are not posted are saved as false, so only debug and queries become
        // true.
        post("menu_item", "debugging", "action", "save", "debug", "on", "queries", "on");
        Properties props = saved();
        assertEquals("true", props.getProperty("debug"));
        assertEquals("true", props.getProperty("debug.queries"));
        assertEquals("false", props.getProperty("debug.form"));
        String page = post("menu_item", "debugging", "action", "addip", "ip", "10.1.2.3");
        assertTrue(page, page.contains("<td>10.1.2.3</td>"));
        assertTrue(saved().containsValue("10.1.2.3"));
        // Listing the address the test connects from adds the debug block to the pages it
        // requests.
        post("menu_item", "debugging", "action", "addip", "ip", "127.0.0.1");
        assertTrue(request("GET", "/admin/page.cfm").contains("smithdebug"));
        // A blank address is refused, and so is removing an address that is not listed.
        assertError(post("menu_item", "debugging", "action", "addip", "ip", " "), "Enter an IP address");
        post("menu_item", "debugging", "action", "removeip", "ip", "10.1.2.3");
        assertFalse(saved().containsValue("10.1.2.3"));
        assertError(post("menu_item", "debugging", "action", "removeip", "ip", "10.1.2.3"), "not listed");
        // A save without debug=on turns debugging off, so the page returns only its own text.
        post("menu_item", "debugging", "action", "save");
        assertEquals("false", saved().getProperty("debug"));
        assertEquals("plain page", request("GET", "/admin/page.cfm"));
        // Removed so the saved address list is as it was before this test.
        post("menu_item", "debugging", "action", "removeip", "ip", "127.0.0.1");
    }

    @Test
    public void mappingServesTheFolder() throws IOException {
        login();
        File dir = folder("mapped");
        Files.write(new File(dir, "hello.txt").toPath(), "from the mapped folder".getBytes("UTF-8"));
        Files.write(new File(dir, "sum.cfm").toPath(), "<cfoutput>#1 + 2#</cfoutput>".getBytes("UTF-8"));
        // A logical path of just / is refused, and so is a folder that does not exist.
        assertError(post("menu_item", "mapping", "action", "add", "logical", "/", "directory", dir.getPath()), "logical path");
        assertError(post("menu_item", "mapping", "action", "add", "logical", "/mapped", "directory", dir.getPath() + "/none"), "Folder not found");
        // The trailing slash is dropped on save, as the lookup under /mapped shows, and the
        // directory is stored with forward slashes.
        post("menu_item", "mapping", "action", "add", "logical", "/mapped/", "directory", dir.getPath());
        assertEquals(dir.getPath().replace('\\', '/'), saved().getProperty(entry("mapping", ".logical", "/mapped") + "directory"));
        // Both a static file and a CFML page are served from the mapped folder; sum.cfm prints 3.
        assertEquals("from the mapped folder", request("GET", "/mapped/hello.txt").trim());
        assertEquals("3", request("GET", "/mapped/sum.cfm"));
        post("menu_item", "mapping", "action", "remove", "logical", "/mapped");
        assertNull(entry("mapping", ".logical", "/mapped"));
        request("GET", "/mapped/hello.txt");
        assertEquals(404, status);
        assertError(post("menu_item", "mapping", "action", "remove", "logical", "/mapped"), "No mapping");
    }

    @Test
    public void customTagFolders() throws IOException {
        login();
        String dir = folder("tags").getPath();
        assertError(post("menu_item", "customtags", "action", "add", "dir", dir + "/none"), "Folder not found");
        post("menu_item", "customtags", "action", "add", "dir", dir);
        assertTrue(entry("customtag", ".dir", dir) != null);
        // Adding the same folder twice is refused, so each folder is listed once.
        assertError(post("menu_item", "customtags", "action", "add", "dir", dir), "already listed");
        post("menu_item", "customtags", "action", "remove", "dir", dir);
        assertNull(entry("customtag", ".dir", dir));
    }

    @Test
    public void dataSourceAddedEditedDeleted() throws IOException {
        login();
        // An empty name and an unknown driver class are each refused.
        assertError(post("menu_item", "data_sources", "action", "save", "name", "", "url", "jdbc:h2:mem:a"), "name of the data source");
        assertError(post("menu_item", "data_sources", "action", "save", "name", "adm", "url", "jdbc:h2:mem:a",
            "driverclass", "org.example.NoDriver"), "Driver class not found");
        post("menu_item", "data_sources", "action", "save", "name", "Adm", "url", "jdbc:h2:mem:adm1",
            "driverclass", "org.h2.Driver", "username", "sa", "keepconn", "on", "checkouttimeout", "20000");
        Properties props = saved();
        // Found as adm though it was posted as Adm, so the stored name is lower-cased.
        String db = entry("db", ".name", "adm");
        assertEquals("jdbc:h2:mem:adm1", props.getProperty(db + "url"));
        assertEquals("sa", props.getProperty(db + "username"));
        // A maxpoolsize of 20 is stored even though none was posted.
        assertEquals("20", props.getProperty(db + "maxpoolsize"));
        assertEquals("42", request("GET", "/admin/query.cfm"));
        // Saving under the existing name updates that entry in place: same key prefix, same key
        // count, and the unposted keepconn box becomes false.
        post("menu_item", "data_sources", "action", "save", "name", "adm", "url", "jdbc:h2:mem:adm2",
            "driverclass", "org.h2.Driver", "maxpoolsize", "5");
        // count comes from the properties read before the edit.
        int count = props.size();
        props = saved();
        assertEquals(db, entry("db", ".name", "adm"));
        assertEquals(count, props.size());
        assertEquals("jdbc:h2:mem:adm2", props.getProperty(db + "url"));
        assertEquals("5", props.getProperty(db + "maxpoolsize"));
        assertEquals("false", props.getProperty(db + "keepconn"));
        // The edit parameter fills the form with the stored values.
        assertTrue(request("GET", ADMIN, "menu_item", "data_sources", "edit", "adm").contains("value=\"jdbc:h2:mem:adm2\""));
        post("menu_item", "data_sources", "action", "delete", "name", "adm");
        assertNull(entry("db", ".name", "adm"));
        assertError(post("menu_item", "data_sources", "action", "delete", "name", "adm"), "No data source");
    }

    @Test
    public void compilationReportsEachPage() throws Exception {
        login();
        File dir = folder("compile");
        assertError(post("menu_item", "compilation", "action", "compile", "folder", dir.getPath() + "/none"), "Folder not found");
        Files.write(new File(dir, "good.cfm").toPath(), "<cfset a = 1><cfoutput>#a#</cfoutput>".getBytes("UTF-8"));
        Files.write(new File(dir, "bad.cfm").toPath(), "<cfif>".getBytes("UTF-8"));
        String page = post("menu_item", "compilation", "action", "compile", "folder", dir.getPath());
        // Compilation runs in the background, so the page is polled every 200 ms, up to 100 times
        // (about 20 seconds), until it says finished.
        for (int i = 0; i < 100 && !page.contains("finished"); i++) {
            Thread.sleep(200);
            page = request("GET", ADMIN, "menu_item", "compilation");
        }
        // <cfif> has no condition, so bad.cfm is the one that fails.
        assertTrue(page, page.contains("2 of 2 files, 1 OK, 1 FAILED"));
        assertTrue(page, page.contains("OK - " + new File(dir, "good.cfm").getAbsolutePath()));
        assertTrue(page, page.contains("FAILED - " + new File(dir, "bad.cfm").getAbsolutePath()));
    }

    @Test
    public void configurationsAreChosenAndEdited() throws IOException {
        login();
        File file = new File(folder("configs"), "other.config");
        // An empty name is refused, and so is a path whose folder does not exist.
        assertError(post("menu_item", "configedit", "action", "add", "name", "", "path", file.getPath()), "name of the configuration");
        assertError(post("menu_item", "configedit", "action", "add", "name", "other", "path", file.getPath() + "/x/y"), "Folder not found");
        String page = post("menu_item", "configedit", "action", "add", "name", "other", "path", file.getPath());
        assertTrue(page, page.contains("<option value=\"other\">other</option>"));
        // The smithconfig parameter sends the save to the chosen file and leaves smith.config
        // unchanged.
        post("menu_item", "mail", "smithconfig", "other", "action", "save", "server", "other.example.org");
        assertEquals("other.example.org", load(file).getProperty("mail.server"));
        assertFalse("other.example.org".equals(saved().getProperty("mail.server")));
        assertTrue(request("GET", ADMIN, "menu_item", "mail", "smithconfig", "other").contains("value=\"other.example.org\""));
        page = post("menu_item", "configedit", "action", "remove", "name", "other");
        assertFalse(page, page.contains("<option value=\"other\""));
        assertError(post("menu_item", "configedit", "action", "remove", "name", "other"), "No configuration");
    }

    @Test
    public void zPasswordThenOnlyItLogsIn() throws IOException {
        login();
        // Each invalid change is refused: a wrong current password, a confirmation that differs,
        // or an empty new password.
        assertError(post("menu_item", "adminpassword", "action", "save", "current", "wrong", "password", "a", "confirm", "a"), "current password is wrong");
        assertError(post("menu_item", "adminpassword", "action", "save", "current", password, "password", "a", "confirm", "b"), "differ");
        assertError(post("menu_item", "adminpassword", "action", "save", "current", password, "password", "", "confirm", ""), "Enter the new password");
        post("menu_item", "adminpassword", "action", "save", "current", password, "password", "s3cret", "confirm", "s3cret");
        // Kept in the static field so any later login uses the new password.
        password = "s3cret";
        // Dropping the cookie ends the session, so the logins below start fresh.
        cookie = null;
        // The old empty password no longer logs in.
        assertTrue(post("action", "login", "password", "").contains("Wrong password"));
        assertTrue(login().contains("Log out"));
    }
}
