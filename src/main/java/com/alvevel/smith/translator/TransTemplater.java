package com.alvevel.smith.translator;

import com.alvevel.smith.SmithResources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The code templates of templates.cfg (syntax in the file's head comment): "[name]" starts a
 * template, lines starting with '#' are comments, and "${key}" is replaced by the value of key in
 * one pass (null gives the Java literal null; a key missing from the map is an error).
 */
public class TransTemplater {
	private static TransTemplater instance;
	private Map<String, String> templates = new HashMap<String, String>();

	private TransTemplater(String content) {
		String name = null;
		StringBuffer text = new StringBuffer();
		String[] lines = content.split("\r\n|\r|\n", -1);
		for (int i = 0; i <= lines.length; i++) {
			String line = (i < lines.length) ? lines[i] : "[]";
			if (line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				if (name != null)
					templates.put(name, text.toString().trim());
				name = line.trim().substring(1, line.trim().length() - 1).trim();
				text.setLength(0);
			} else {
				text.append(line).append('\n');
			}
		}
	}

	/**
	 * The templates of the working copy of templates.cfg, or of the class path when the engine's
	 * resources are not set up (tests, tools).
	 */
	public static synchronized TransTemplater getInstance() {
		if (instance == null) {
			String content;
			try {
				content = SmithResources.getTranslationTemplatesContent();
			} catch (Throwable e) {
				content = readResource("/com/alvevel/smith/_config_files/templates.cfg");
			}
			instance = new TransTemplater(content);
		}
		return instance;
	}

	private static String readResource(String path) {
		try {
			InputStream in = TransTemplater.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the translation templates " + path, e);
		}
	}

	public StringBuffer fillTemplate(String name, Map<String, ?> replaces) {
		String template = templates.get(name);
		if (template == null)
			throw new IllegalStateException("No translation template '" + name + "'");
		StringBuffer result = new StringBuffer(template.length() + 256);
		int pos = 0;
		for (int start; (start = template.indexOf("${", pos)) >= 0;) {
			int end = template.indexOf('}', start);
			String key = template.substring(start + 2, end);
			if (!replaces.containsKey(key))
				throw new IllegalStateException("Template '" + name + "' needs the key '" + key + "'");
			Object value = replaces.get(key);
			result.append(template, pos, start).append(value == null ? "null" : String.valueOf(value));
			pos = end + 1;
		}
		return result.append(template.substring(pos)).append('\n');
	}

	/** As fillTemplate(name, replaces) with "error.row" and "error.col" set to the tag's position. */
	public StringBuffer fillTemplate(String name, Map<String, ?> replaces, int line, int column) {
		Map<String, Object> map = new HashMap<String, Object>(replaces);
		map.put("error.row", String.valueOf(line));
		map.put("error.col", String.valueOf(column));
		return fillTemplate(name, map);
	}
}
