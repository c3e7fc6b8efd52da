package com.alvevel.smith.engine.pages;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.cfission.ParseException;
import com.alvevel.smith.engine.admin.CompileSettings;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ErrorLocation;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.exception.MissingIncludeException;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.PageRuntimeInfo;
import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.translator.PageTranslator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.SimpleCompiler;

/**
 * Runs CFML pages: each .cfm/.cfc is translated to one Java class (PageTranslator), compiled in
 * memory by Janino against the web app's class loader, and its class files are kept in the
 * compiler folder (CompileSettings; default WEB-INF/_smithwork/_out/), with the .java only when
 * compiler.preserve_java is on. A class file carries its page's modification time, so a page
 * changed on disk is translated again. Runtime errors get the CFML file, row and column from the
 * position table (_POS) of the page class whose code was running.
 */
public class PageUtil {

	/** A translated page, or a translated expression (Evaluator), whose value run() returns. */
	public interface Page {
		Object run(SmithContext ctx) throws Throwable;
	}

	private static class Entry {
		Class cls;
		File file;
		long time;
		int[] lines, rows, cols;

		Entry(Class cls, File file, long time) {
			this.cls = cls;
			this.file = file;
			this.time = time;
		}

		/** The CFML row and column of a line of the page's Java source. */
		synchronized int[] position(int javaLine) throws Exception {
			if (lines == null) {
				StringBuffer table = new StringBuffer();
				String[] chunks = (String[]) cls.getField("_POS").get(null);
				for (int i = 0; i < chunks.length; i++)
					table.append(chunks[i]);
				String[] entries = table.toString().split(";");
				int n = table.length() == 0 ? 0 : entries.length;
				lines = new int[n];
				rows = new int[n];
				cols = new int[n];
				for (int i = 0; i < n; i++) {
					String[] f = entries[i].split(":");
					lines[i] = Integer.parseInt(f[0]);
					rows[i] = Integer.parseInt(f[1]);
					cols[i] = Integer.parseInt(f[2]);
				}
			}
			int found = -1;
			for (int i = 0; i < lines.length && lines[i] <= javaLine; i++)
				found = i;
			return found < 0 ? new int[] { -1, -1 } : new int[] { rows[found], cols[found] };
		}
	}

	private static class PageLoader extends ClassLoader {
		private Map bytecodes;

		PageLoader(Map bytecodes) {
			super(PageUtil.class.getClassLoader());
			this.bytecodes = bytecodes;
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			byte[] b = (byte[]) bytecodes.get(name);
			if (b == null)
				throw new ClassNotFoundException(name);
			return defineClass(name, b, 0, b.length);
		}
	}

	private static final Map pages = new HashMap();
	private static final Map classes = new HashMap();
	private static final Pattern PARSE_POSITION = Pattern.compile("line (\\d+), column (\\d+)");

	public static void runPage(PageRuntimeInfo pageInfo, SmithContext context) {
		run(pageInfo, context);
	}

	/** A component runs like a page, in the component's context. */
	public static void runCfc(PageRuntimeInfo pageInfo, SmithContext context) {
		run(pageInfo, context);
	}

	private static void run(PageRuntimeInfo pageInfo, SmithContext context) {
		Page page;
		try {
			page = (Page) load(pageInfo.getPageFile()).cls.newInstance();
		} catch (InstantiationException e) {
			throw new BaseException(e);
		} catch (IllegalAccessException e) {
			throw new BaseException(e);
		}
		try {
			page.run(context);
		} catch (SmOp.Break b) {
			// cfabort, cfexit or cflocation: the request's flags tell the callers what to do
		} catch (Throwable t) {
			throw located(t);
		}
	}

	/** Translates and compiles the page unless its class is up to date. */
	public static void compilePage(File page) throws Exception {
		load(page);
	}

	/** The absolute path with '/' separators, without "." and "..". */
	public static String getCleanPath(File file) {
		return file.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
	}

	/** t as a BaseException with its CFML location (other Errors than a stack overflow pass as they are). */
	public static BaseException located(Throwable t) {
		if (t instanceof Error && !(t instanceof StackOverflowError))
			throw (Error) t;
		BaseException b = BaseException.getWrappedException(t, null);
		if (b.getErrorLocation() == null)
			b.setErrorLocation(getErrorLocation(t));
		return b;
	}

	/** The CFML position of the innermost page code in t's stack trace, or null. */
	public static ErrorLocation getErrorLocation(Throwable t) {
		StackTraceElement[] stack = t.getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			String name = stack[i].getClassName();
			Entry entry;
			synchronized (PageUtil.class) {
				entry = (Entry) classes.get(name.indexOf('$') > 0 ? name.substring(0, name.indexOf('$')) : name);
			}
			if (entry != null && stack[i].getLineNumber() > 0) {
				try {
					int[] rc = entry.position(stack[i].getLineNumber());
					return new ErrorLocation(entry.file, rc[0], rc[1]);
				} catch (Exception e) {
					return new ErrorLocation(entry.file, -1, -1);
				}
			}
		}
		return null;
	}

	private static synchronized Entry load(File file) {
		String path = getCleanPath(file);
		if (!file.isFile())
			throw new MissingIncludeException(new ErrMsg("error.dispatch.missing_page", path));
		long time = file.lastModified();
		Entry entry = (Entry) pages.get(path);
		if (entry != null && entry.time == time)
			return entry;
		String name = className(path);
		CompileSettings settings = ApplicationServices.getInstanceConfig().getCompileSettings();
		File folder = new File(settings.getCompilerFolder(SmithResources.getDefaultOutputFolder()));
		String charset = settings.getCompilerCharset() == null || settings.getCompilerCharset().length() == 0 ? "UTF-8" : settings.getCompilerCharset();
		try {
			Map bytecodes = new HashMap();
			File[] files = folder.listFiles();
			if (new File(folder, name + ".class").lastModified() == time) {
				for (int i = 0; i < files.length; i++) {
					String fn = files[i].getName();
					if (fn.endsWith(".class") && (fn.startsWith(name + ".") || fn.startsWith(name + "$")))
						bytecodes.put(fn.substring(0, fn.length() - 6), Files.readAllBytes(files[i].toPath()));
				}
			} else {
				Reader reader = new InputStreamReader(new FileInputStream(file), charset);
				String source;
				try {
					source = PageTranslator.translatePage(reader, name);
				} finally {
					reader.close();
				}
				bytecodes = compile(name, source, file);
				folder.mkdirs();
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].getName().startsWith(name + "$") || files[i].getName().equals(name + ".java"))
						files[i].delete();
				}
				if (settings.isCompilerPreserveJava())
					Files.write(new File(folder, name + ".java").toPath(), source.getBytes(charset));
				for (Object cls : bytecodes.keySet())
					Files.write(new File(folder, cls + ".class").toPath(), (byte[]) bytecodes.get(cls));
				new File(folder, name + ".class").setLastModified(time);
			}
			entry = new Entry(define(name, bytecodes), file, time);
		} catch (ParseException e) {
			Matcher m = PARSE_POSITION.matcher(String.valueOf(e.getMessage()));
			BaseException b = new ExpressionException(new ErrMsg("error.translate.syntax", e.getMessage()));
			b.setErrorLocation(m.find() ? new ErrorLocation(file, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : new ErrorLocation(file, -1, -1));
			throw b;
		} catch (BaseException e) {
			ErrorLocation l = e.getErrorLocation();
			if (l != null && l.getFile() == null)
				e.setErrorLocation(new ErrorLocation(file, l.getRow(), l.getColumn()));
			throw e;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		pages.put(path, entry);
		classes.put(name, entry);
		return entry;
	}

	/** "cf" + the file name + a hash of the path. */
	private static String className(String path) {
		CRC32 crc = new CRC32();
		crc.update(path.getBytes());
		String file = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9]", "_");
		return "cf" + file + "_" + Long.toHexString(((long) path.hashCode() << 32) ^ crc.getValue());
	}

	/**
	 * Compiles a generated class with Janino; a compile error is reported at the CFML position of
	 * the failing line (page may be null).
	 */
	public static Map compile(String className, String source, File page) {
		SimpleCompiler compiler = new SimpleCompiler();
		compiler.setParentClassLoader(PageUtil.class.getClassLoader());
		compiler.setDebuggingInformation(true, true, false);
		try {
			compiler.cook(className + ".java", new StringReader(source));
		} catch (CompileException e) {
			int row = -1, col = -1;
			if (e.getLocation() != null) {
				String[] lines = source.split("\n");
				for (int i = 0; i < e.getLocation().getLineNumber() && i < lines.length; i++) {
					String line = lines[i].trim();
					if (line.startsWith("/*@")) {
						String[] rc = line.substring(3, line.indexOf("*/")).split(",");
						row = Integer.parseInt(rc[0]);
						col = Integer.parseInt(rc[1]);
					}
				}
			}
			BaseException b = new BaseException(new ErrMsg("error.translate.compile", e.getMessage()), e);
			b.setErrorLocation(new ErrorLocation(page, row, col));
			throw b;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return compiler.getBytecodes();
	}

	/** Loads a compiled class (with its nested classes) in a class loader of its own. */
	public static Class define(String className, Map bytecodes) throws ClassNotFoundException {
		return new PageLoader(bytecodes).loadClass(className);
	}
}
