package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.servlets.SmithLocalization;

import java.io.File;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * CFML system functions. Paths may use '/' or '\'.
 */
public class SmithSystem {

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/**
	 * The part after the last separator: "a/b/c.cfm" gives "c.cfm".
	 */
	public static String GetFileFromPath(String path) {
		return path.substring(lastSeparator(path) + 1);
	}

	/**
	 * The part up to and including the last separator: "a/b/c.cfm" gives "a/b/"; "" without one.
	 */
	public static String GetDirectoryFromPath(String path) {
		return path.substring(0, lastSeparator(path) + 1);
	}

	/**
	 * The locale set for the request (SetLocale), else the JVM default.
	 */
	public static Locale GetLocale(SmithContext context) {
		HttpServletRequest request = context.getRequest();
		return request == null ? Locale.getDefault() : SmithLocalization.getLocale(request);
	}

	/**
	 * The JVM temporary directory, ending with a separator.
	 */
	public static String GetTempDirectory() {
		String dir = System.getProperty("java.io.tmpdir");
		return dir.endsWith("/") || dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
