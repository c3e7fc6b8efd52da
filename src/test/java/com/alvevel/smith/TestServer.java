/*
 * Starts one embedded Jetty server per JVM on first use and hands tests its folder, URLs,
 * connections and response bodies. Each public entry point goes through start, which is
 * synchronized and returns at once when root is set, so only the first caller builds the folder
 * and the server. The folder is named after the process id. It is emptied and refilled from the
 * webapp and test page trees before Jetty serves it on a port chosen at start.
 */
package com.alvevel.smith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app run for the tests: src/main/webapp plus src/test/resources/pages/** (served as /<area>/...)
 * copied into a fresh folder, served by embedded Jetty with JSP on a free 127.0.0.1 port, once per JVM.
 */
public final class TestServer {

	/**
	 * Set only after a successful start, so it also marks the server as running; port is
	 * meaningful only while root is non-null.
	 */
	private static File root;
	private static int port;

	private TestServer() {
	}

	private static synchronized void start() {
		if (root != null) {
			return;
		}
		try {
			// On common JVMs the runtime name has the form pid@host, so the part before @ makes
			// the folder name unique per process.
			String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
			File dir = new File(System.getProperty("smith.testDir", System.getProperty("java.io.tmpdir")), "testweb-" + pid);
			delete(dir.toPath());
			copy(new File("src/main/webapp").toPath(), dir.toPath());
			// Test pages are copied second and replace webapp files that have the same relative
			// path.
			copy(new File("src/test/resources/pages").toPath(), dir.toPath());
			if (System.getProperty("org.eclipse.jetty.LEVEL") == null) {
				System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
			}
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			WebAppContext webApp = new WebAppContext(dir.getAbsolutePath(), "/");
			webApp.setParentLoaderPriority(true);
			// A failing web app start then throws out of server.start, and the catch below turns
			// that into IllegalStateException.
			webApp.setThrowUnavailableOnStartupException(true);
			webApp.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
			server.setHandler(webApp);
			server.start();
			// Read after start, because the connector's port was left unset and is only chosen
			// when it opens.
			port = connector.getLocalPort();
			// Assigned last, so if anything above throws, root stays null and the next call tries
			// again.
			root = dir;
		} catch (Exception e) {
			throw new IllegalStateException("test web app did not start", e);
		}
	}

	/** The running web app's root folder. */
	public static File webRoot() {
		start();
		return root;
	}

	public static String url(String path) {
		start();
		return "http://127.0.0.1:" + port + path;
	}

	/** A connection to the path, not yet connected. */
	public static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL(url(path)).openConnection();
	}

	/** The body of a GET of the path (of the error page too), in the charset of the answer (default UTF-8). */
	public static String get(String path) throws IOException {
		HttpURLConnection c = open(path);
		// Answers of 400 and above are read from the error stream, so error pages can still be
		// returned as bodies.
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
		}
		String type = c.getContentType();
		// The charset comes from Content-Type: text/html; charset="ISO-8859-1" gives ISO-8859-1
		// once the 8 characters of charset= and the quotes are removed.
		int i = (type == null) ? -1 : type.toLowerCase().indexOf("charset=");
		return body.toString(i < 0 ? "UTF-8" : type.substring(i + 8).replace("\"", "").trim());
	}

	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path rel = from.relativize(p);
				// Anything under WEB-INF/_smithwork is skipped, so the started app finds no work
				// folder copied from the source tree.
				if (rel.toString().replace('\\', '/').startsWith("WEB-INF/_smithwork")) {
					continue;
				}
				if (Files.isDirectory(p)) {
					Files.createDirectories(to.resolve(rel));
				} else {
					Files.copy(p, to.resolve(rel), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path dir) throws IOException {
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse path order lists children before their parents, so each folder is
				// already empty when it is deleted.
				for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		}
	}
}
