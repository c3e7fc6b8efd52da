/*
 * Translates a parsed CFML page or a single expression into the Java source of one class
 * implementing PageUtil.Page. translatePage parses the page and turns each top-level node into a
 * statement buffer through statement(), which dispatches to the visit methods; tag nodes go to a
 * TagHandler that gets this translator and calls back expression(), body(), statement(), newUid()
 * and setQueryContext(). While translating, the instance accumulates shared state: a uid counter
 * for generated names, a stack of break/continue targets, the inFunction and component flags, and
 * two buffers of UDF classes and their registrations. source() reads that state, so it must run
 * only after every statement has been translated.
 */
package com.alvevel.smith.translator;

import com.alvevel.smith.cfission.*;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ErrorLocation;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.tagimpl.AbstractTagImpl;
import com.alvevel.smith.translator.handlers.ImplTagHandler;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a parsed page into the source of one Java class (the visitor), and is the translation
 * context of the tag handlers. Statements start on a new line with a marker comment "/*@row,col*&#47;"
 * giving the CFML position of the code that follows; the class keeps that table in _POS so that
 * runtime errors can name the CFML position (PageUtil). UDFs become nested SmithUDF classes,
 * registered at the start of run() (in a component: right after the component starts).
 */
public class PageTranslator extends CFissionDefaultVisitor {
	/**
	 * Prepended to every generated class, so generated code can name SmOp, SmCast, SmithUDF and
	 * the tag implementations without qualification.
	 */
	static final String IMPORTS = "import com.alvevel.smith.engine.el.SmithContext;\nimport com.alvevel.smith.engine.util.*;\n"
			+ "import com.alvevel.smith.engine.cfutil.*;\nimport com.alvevel.smith.engine.tagimpl.*;\nimport com.alvevel.smith.engine.db.*;\n";
	private static final String PAGE = "com.alvevel.smith.engine.pages.PageUtil.Page";
	/**
	 * Placeholder that component() writes into the component body; source() later replaces it with
	 * all UDF registrations, joined onto a single line.
	 */
	private static final String REGS = "/*@UDFS*/";
	/**
	 * Put first in every loop body, so each iteration checks the request deadline before running
	 * the body.
	 */
	private static final String TICK = "\nSmOp._checkTimeout(ctx);";
	/**
	 * Indexed by ASToperator type; index 0 is null, and operator() rejects types outside 1 to
	 * length-1. The AND and OR entries are Java operators rather than SmOp method names.
	 */
	private static final String[] OPS = { null, "_add", "_sub", "_cat", "_mod", "_mul", "_div", "_idiv", "_pow", "_eqv", "_imp",
			"_xor", "_not", "_neg", "&&", "||", "_lt", "_lte", "_gt", "_gte", "_eq", "_neq", "_contains", "_notContains" };

	/**
	 * Last number handed out; it starts at 0, so the first newUid() returns 1.
	 */
	private int uid;
	/**
	 * Nonzero only while a cfloop handler runs: the number of its pushed label, which the
	 * handler's next newUid() returns instead of a fresh one.
	 */
	private int reservedUid;
	/**
	 * Set by tag handlers; while true, visit(ASTcfout) doubles single quotes in #expr# output.
	 */
	private boolean queryContext;
	/**
	 * True while a UDF body is translated: it makes a nested function an error and allows return.
	 */
	private boolean inFunction;
	/**
	 * Becomes true at the first cfcomponent; from then on UDF registrations go where the REGS
	 * placeholder stands instead of at the top of run().
	 */
	private boolean component;
	/** Enclosing break/continue targets: {kind ("loop", "switch", "tagswitch"), label}. */
	private List targets = new ArrayList();
	/**
	 * Nested class sources of all UDFs, appended after the part methods.
	 */
	private StringBuffer udfClasses = new StringBuffer();
	/**
	 * One ctx.addUDF(...) line per UDF, in definition order.
	 */
	private StringBuffer udfRegistrations = new StringBuffer();

	/** Java source of the page class className. */
	public static String translatePage(Reader page, String className) throws ParseException {
		CFission parser = new CFission(page);
		parser.setCheckTagNames(true);
		// Each child of the root becomes one top-level statement with its own position marker.
		Node root = parser.start();
		PageTranslator translator = new PageTranslator();
		List statements = new ArrayList();
		for (int i = 0; i < root.getChildrenCount(); i++)
			statements.add(translator.statement(root.getChild(i)));
		// Runs last because the UDF buffers and the component flag are complete only after every
		// child has been translated.
		return translator.source(className, statements);
	}

	/** Java source of a class whose run(ctx) returns the value of the CFML expression. */
	public static String translateExpression(String expression, String className) throws ParseException {
		// Wrapping the text in a cfset tag lets the page grammar parse it; the tag's first child
		// is the expression.
		CFission parser = new CFission(new StringReader("<cfset " + expression + ">"));
		Node set = parser.start().getChild(0);
		PageTranslator translator = new PageTranslator();
		if (!(set instanceof ASTcftag) || !(set.getChild(0) instanceof ASTexpression))
			throw new ParseException("Not an expression: " + expression);
		// An assignment yields an SmOp._set call. The generated class has no _POS table, no UDFs
		// and no timeout checks outside loops.
		String value = translator.expression(set.getChild(0));
		return IMPORTS + "public final class " + className + " implements " + PAGE + " {\n"
				+ "public Object run(final SmithContext ctx) throws Throwable {\nreturn " + value + ";\n}\n}\n";
	}

	private String source(String className, List statements) {
		StringBuffer sb = new StringBuffer(IMPORTS);
		sb.append("public final class ").append(className).append(" implements ").append(PAGE).append(" {\n");
		sb.append("public Object run(final SmithContext ctx) throws Throwable {\n");
		// Outside a component, registrations come before any part, so a function can be called
		// above its definition in the page.
		if (!component)
			sb.append(udfRegistrations);
		// top-level statements in methods of limited size (64 KB of bytecode per method)
		StringBuffer parts = new StringBuffer();
		// Statements are packed greedily into part methods of under 30000 source characters. For
		// statements of 20000, 15000 and 5000 characters: part0 takes 20000; adding 15000 would
		// reach 35000, so part1 starts with it and also takes 5000 (20000 in total). A single
		// statement over the limit still gets a part of its own because size == 0 admits it. With
		// no statements, run() only returns null.
		int part = 0;
		for (int i = 0; i < statements.size(); part++) {
			sb.append("part").append(part).append("(ctx);\n");
			parts.append("private void part").append(part).append("(final SmithContext ctx) throws Throwable {");
			for (int size = 0; i < statements.size() && (size == 0 || size + ((StringBuffer) statements.get(i)).length() < 30000); i++) {
				size += ((StringBuffer) statements.get(i)).length();
				parts.append((StringBuffer) statements.get(i));
			}
			parts.append("\n}\n");
		}
		// UDF classes are nested in the page class after the part methods.
		sb.append("return null;\n}\n").append(parts).append(udfClasses);
		String code = sb.toString();
		// Inside a component, registrations replace the placeholder with their newlines turned
		// into spaces, so they run right after startComponent.
		if (component)
			code = code.replace(REGS, udfRegistrations.toString().replace('\n', ' '));
		// The position table is built from the final text, so its Java line numbers match the
		// generated file; it is appended after that text, so it shifts no line it refers to.
		return code + positions(code) + "}\n";
	}

	/** public static final String[] _POS: "javaLine:row:col;" for each line that starts with a marker. */
	private static String positions(String code) {
		StringBuffer sb = new StringBuffer("public static final String[] _POS = {\"");
		// The -1 limit keeps trailing empty lines, so index i + 1 is the 1-based Java line number.
		String[] lines = code.split("\n", -1);
		int chunk = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			// mark() always puts a marker right after a newline, and javaString escapes '@', so
			// only markers can start a trimmed line with the marker prefix.
			if (!line.startsWith("/*@"))
				continue;
			String[] rc = line.substring(3, line.indexOf("*/")).split(",");
			String entry = (i + 1) + ":" + rc[0] + ":" + rc[1] + ";";
			// Starts a new array element before a chunk would exceed 8000 characters, keeping each
			// string constant far below the class file's 65535-byte limit for constants.
			if (chunk + entry.length() > 8000) {
				sb.append("\", \"");
				chunk = 0;
			}
			sb.append(entry);
			chunk += entry.length();
		}
		return sb.append("\"};\n").toString();
	}

	// ---- translation context (used by the handlers) ----

	public void setQueryContext(boolean queryContext) {
		this.queryContext = queryContext;
	}

	/** A number unique in the page, for names of generated locals and labels. */
	public int newUid() {
		// A reserved number is returned once and then cleared, so the next call counts on from
		// uid.
		if (reservedUid != 0) {
			int u = reservedUid;
			reservedUid = 0;
			return u;
		}
		return ++uid;
	}

	/** The statements of the node's children. */
	public StringBuffer body(Node node) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < node.getChildrenCount(); i++)
			sb.append(statement(node.getChild(i)));
		return sb;
	}

	/** One statement, on a new line after the marker of its CFML position. */
	public StringBuffer statement(Node n) {
		// Expression and var statements are handled directly; every other node type goes through
		// its visit method, which returns a StringBuffer.
		StringBuffer sb = mark(n);
		if (n instanceof ASTexpression)
			return sb.append(expressionStatement((ASTexpression) n)).append(';');
		if (n instanceof ASTVarStatementExpression)
			return sb.append(var(n)).append(';');
		return sb.append((StringBuffer) n.jjtAccept(this, null));
	}

	private static StringBuffer mark(Node n) {
		StringBuffer sb = new StringBuffer("\n");
		// Nodes without a source position (negative begin line) get only the newline.
		return (n.getBeginLine() < 0) ? sb : sb.append("/*@").append(n.getBeginLine()).append(',').append(n.getBeginColumn()).append("*/ ");
	}

	private String expressionStatement(ASTexpression e) {
		// The SmOp._eval wrapper turns any expression into a method call, which Java accepts as a
		// statement even when the bare expression is a string literal or a parenthesised
		// concatenation.
		return (e.getType() == ASTexpression.ASSIGNMENT) ? assignment(e) : "SmOp._eval(" + expression(e) + ")";
	}

	private String var(Node n) {
		// The var statement's child is an assignment whose first child is the target name; a name
		// with suffixes, as in var a.b, is rejected.
		Node e = n.getChild(0), name = e.getChild(0);
		if (name.getChildrenCount() > 0)
			throw fail(n, "error.translate.var_name", ((ASTname) name).getValue());
		return "ctx.setLocalVariable(" + javaString(((ASTname) name).getValue()) + ", " + expression(e.getChild(1)) + ")";
	}

	// ---- expressions ----

	/** Java expression (an Object) of a CFML expression or attribute value. */
	public String expression(Node n) {
		if (n instanceof ASTexpression) {
			ASTexpression e = (ASTexpression) n;
			// A non-assignment expression node only wraps its single child.
			return (e.getType() == ASTexpression.ASSIGNMENT) ? assignment(e) : expression(e.getChild(0));
		}
		if (n instanceof ASToperator)
			return operator((ASToperator) n);
		if (n instanceof ASTliteral)
			return literal((ASTliteral) n);
		// Reads the variable by its full path; for example a.b[i] becomes ctx.getVar(new
		// Object[]{"a", "b", SmCast._stringValue(i)}).
		if (n instanceof ASTname)
			return "ctx.getVar(new Object[]{" + path(n) + "})";
		if (n instanceof ASTFunctionCall)
			return call(n);
		throw fail(n, "error.translate.unexpected", n.toString());
	}

	private String operator(ASToperator op) {
		String a = expression(op.getChild(0));
		int type = op.getType();
		if (type < 1 || type >= OPS.length)
			throw fail(op, "error.translate.unexpected", op.getTypeName());
		// Unary operators (not and negation) have a single operand.
		if (op.getChildrenCount() == 1)
			return "SmOp." + OPS[type] + "(" + a + ")";
		String b = expression(op.getChild(1));
		// AND and OR compile to Java short-circuit operators, so the right operand runs only when
		// it decides the result; the outcome is a Boolean object.
		if (type == ASToperator.AND || type == ASToperator.OR)
			return "(SmCast._booleanValue(" + a + ") " + OPS[type] + " SmCast._booleanValue(" + b + ") ? Boolean.TRUE : Boolean.FALSE)";
		return "SmOp." + OPS[type] + "(" + a + ", " + b + ")";
	}

	private String literal(ASTliteral lit) {
		List parts = lit.getValueList();
		if (lit.getType() == ASTliteral.NUMBER)
			return "Double.valueOf(" + Double.parseDouble((String) parts.get(0)) + ")";
		if (lit.getType() == ASTliteral.BOOLEAN)
			return "true".equalsIgnoreCase((String) parts.get(0)) ? "Boolean.TRUE" : "Boolean.FALSE";
		if (parts.isEmpty())
			return "\"\"";
		// A single part keeps its own type: a plain string, or the value of the lone embedded
		// #expr# without string conversion.
		if (parts.size() == 1)
			return (parts.get(0) instanceof String) ? javaString((String) parts.get(0)) : expression((Node) parts.get(0));
		// The leading "" forces Java string concatenation; "a#x#b" becomes ("" + "a" +
		// SmCast._stringValue(x) + "b").
		StringBuffer sb = new StringBuffer("(\"\"");
		for (Iterator it = parts.iterator(); it.hasNext();) {
			Object part = it.next();
			sb.append(" + ").append(part instanceof String ? javaString((String) part) : "SmCast._stringValue(" + expression((Node) part) + ")");
		}
		return sb.append(')').toString();
	}

	/** The path elements of a name (a.b[c]) as Java String expressions. */
	private String path(Node name) {
		return javaString(((ASTname) name).getValue()) + suffixes(name, 0, name.getChildrenCount());
	}

	/** ", element" for each nameSuffix/ArrayRef child from..to-1 of a name or call. */
	private String suffixes(Node n, int from, int to) {
		StringBuffer sb = new StringBuffer();
		for (int i = from; i < to; i++) {
			// A dotted suffix gives its name as a literal; an index gives the string value of its
			// expression.
			Node part = n.getChild(i);
			sb.append(", ");
			if (part instanceof ASTnameSuffix)
				sb.append(javaString(((ASTnameSuffix) part).getValue()));
			else
				sb.append("SmCast._stringValue(").append(expression(part.getChild(0))).append(')');
		}
		return sb.toString();
	}

	private String assignment(ASTexpression e) {
		return "SmOp._set(ctx, new String[]{" + path(e.getChild(0)) + "}, " + expression(e.getChild(1)) + ")";
	}

	/** f(a, b); what follows the call (f().g(1)[2].h) applies to its result. */
	private String call(Node call) {
		// Child 0 is the function name and child 1 its arguments; later children are suffixes and
		// further argument lists. Each further argument list applies to the suffix just before it,
		// and any suffixes between are read as variables of the result first. For f().g(1)[2].h,
		// the arguments at child 3 make callFunction({f(), "g"}, (1)), and the remaining [2].h
		// becomes a getVar on that result.
		String value = "ctx.callFunction(new Object[]{" + path(call.getChild(0)) + "}, " + arguments(call.getChild(1)) + ")";
		int from = 2, n = call.getChildrenCount();
		for (int i = 3; i < n; i++)
			if (call.getChild(i) instanceof ASTArguments) {
				if (i - 1 > from)
					value = "ctx.getVar(new Object[]{" + value + suffixes(call, from, i - 1) + "})";
				value = "ctx.callFunction(new Object[]{" + value + suffixes(call, i - 1, i) + "}, " + arguments(call.getChild(i)) + ")";
				from = i + 1;
			}
		return (from < n) ? "ctx.getVar(new Object[]{" + value + suffixes(call, from, n) + "})" : value;
	}

	/** The params and type of ctx.callFunction: (a, b) positional; (x=a, y=b) named. */
	private String arguments(Node args) {
		boolean named = false;
		// One named argument makes the whole call named, and then every argument must be named.
		for (int i = 0; i < args.getChildrenCount(); i++)
			named |= ((ASTexpression) args.getChild(i)).getType() == ASTexpression.ASSIGNMENT;
		StringBuffer params = new StringBuffer();
		for (int i = 0; i < args.getChildrenCount(); i++) {
			ASTexpression arg = (ASTexpression) args.getChild(i);
			if (i > 0)
				params.append(", ");
			if (named && arg.getType() != ASTexpression.ASSIGNMENT)
				throw fail(arg, "error.translate.mixed_arguments");
			if (named)
				params.append(javaString(((ASTname) arg.getChild(0)).getValue())).append(", ").append(expression(arg.getChild(1)));
			else
				params.append(expression(arg));
		}
		// The trailing 2 marks name/value pairs, 1 positional values; f(x=1) gives new
		// Object[]{"x", Double.valueOf(1.0)}, 2.
		return "new Object[]{" + params + "}, " + (named ? 2 : 1);
	}

	private static boolean isPreserveSingleQuotes(Node n) {
		// Unwraps expression wrappers; only an unqualified call with its name and a single
		// argument list matches, so PreserveSingleQuotes(x).y does not.
		while (n instanceof ASTexpression && ((ASTexpression) n).getType() != ASTexpression.ASSIGNMENT)
			n = n.getChild(0);
		return n instanceof ASTFunctionCall && n.getChildrenCount() == 2 && n.getChild(0).getChildrenCount() == 0
				&& "preservesinglequotes".equalsIgnoreCase(((ASTname) n.getChild(0)).getValue());
	}

	/** A Java string literal ('@' as \100 so no marker can appear in user text). */
	public static String javaString(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c < 32 || c == '@')
				sb.append(String.format("\\%03o", Integer.valueOf(c)));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private ExpressionException fail(Node n, String key, Object... args) {
		// The location carries no file, only the node's row and column.
		ExpressionException e = new ExpressionException(new ErrMsg(key, args));
		e.setErrorLocation(new ErrorLocation(null, n.getBeginLine(), n.getBeginColumn()));
		return e;
	}

	// ---- break and continue targets ----

	private String push(String kind) {
		// Loop labels are "lp" plus a uid, switch labels "sw" plus a uid; visit(ASTcftag) reads
		// the number back from a loop label after its two-letter prefix.
		String label = ("loop".equals(kind) ? "lp" : "sw") + newUid();
		targets.add(new String[] { kind, label });
		return label;
	}

	private void pop() {
		targets.remove(targets.size() - 1);
	}

	/** break: the innermost loop or script switch; a cfswitch only when no loop encloses it. */
	private String target(Node n, boolean isBreak) {
		// Walks from the innermost target outwards. continue only ever targets a loop. For break,
		// a cfswitch is remembered as a fallback but skipped, so a break in a cfswitch inside a
		// loop leaves the loop. A continue with no enclosing loop fails to translate.
		String fallback = null;
		for (int i = targets.size() - 1; i >= 0; i--) {
			String[] t = (String[]) targets.get(i);
			if ("loop".equals(t[0]) || (isBreak && "switch".equals(t[0])))
				return t[1];
			if (isBreak && fallback == null && "tagswitch".equals(t[0]))
				fallback = t[1];
		}
		if (fallback == null)
			throw fail(n, isBreak ? "error.translate.break" : "error.translate.continue");
		return fallback;
	}

	// ---- tags ----

	public Object visit(ASTcftag node, Object data) {
		String name = node.getTagName();
		if ("function".equals(name))
			return function(node);
		if ("component".equals(name))
			return component(node);
		TagHandler handler = handler(node);
		boolean loop = "loop".equals(name);
		// The loop target is pushed before its handler runs, so break and continue in the body
		// find it, and the handler's first newUid() returns the label's number.
		if (loop)
			reservedUid = Integer.parseInt(push("loop").substring(2));
		try {
			handler.setTranslator(this);
			return handler.translate(node);
		} finally {
			if (loop)
				pop();
			// Cleared even when the handler did not use it, so the reserved number is never handed
			// out again.
			reservedUid = 0;
		}
	}

	/** Cf<name>TagHandler; <cf_x> -> CfmoduleTagHandler; else the generic handler of engine.tagimpl.<Name>TagImpl. */
	private TagHandler handler(ASTcftag node) {
		String name = node.getTagName();
		// Custom tags written as cf_x have names starting with '_' and go to the module handler; a
		// new handler instance serves each tag.
		Class c = find("com.alvevel.smith.translator.handlers.taghandle.Cf" + (name.startsWith("_") ? "module" : name) + "TagHandler");
		try {
			if (c != null)
				return (TagHandler) c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The fallback capitalises the tag name, so cfmail looks for MailTagImpl, and the class
		// must extend AbstractTagImpl.
		c = find("com.alvevel.smith.engine.tagimpl." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "TagImpl");
		if (c != null && AbstractTagImpl.class.isAssignableFrom(c))
			return new ImplTagHandler(c);
		throw fail(node, "error.translate.unsupported_tag", "cf" + name);
	}

	private static Class find(String className) {
		try {
			// A missing class and one that fails to link both count as absent.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	/** cfcomponent: starts the component (its UDFs are registered right after), then the body. */
	private StringBuffer component(ASTcftag tag) {
		StringBuffer args = new StringBuffer();
		for (Iterator it = tag.getAttributesMap().keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			// Attribute names are lowercased and paired with their values, as in new
			// Object[]{"extends", ..., "output", ...}.
			args.append(args.length() > 0 ? ", " : "").append(javaString(key.toLowerCase())).append(", ").append(expression(tag.getAttribute(key)));
		}
		StringBuffer sb = new StringBuffer("com.alvevel.smith.engine.cfc.CfcUtils.startComponent(ctx, new Object[]{").append(args).append("});\n");
		// Only the first component gets the placeholder, which source() replaces with all
		// registrations.
		if (!component)
			sb.append(REGS);
		component = true;
		return sb.append(body(tag));
	}

	/** cffunction with its cfargument tags. */
	private StringBuffer function(ASTcftag tag) {
		List names = new ArrayList(), required = new ArrayList(), defaults = new ArrayList(), body = new ArrayList();
		for (int i = 0; i < tag.getChildrenCount(); i++) {
			Node child = tag.getChild(i);
			// cfargument children describe parameters; all other children form the function body
			// in their order.
			if (child instanceof ASTcftag && "argument".equals(((ASTcftag) child).getTagName())) {
				ASTcftag arg = (ASTcftag) child;
				// A name is required: attr() throws when the attribute is absent and no
				// replacement text is given.
				names.add(attr(arg, "name", null));
				required.add("SmCast._booleanValue(" + attr(arg, "required", "null") + ")");
				// Defaults stay as nodes; udf() translates them inside getDefaultValue, where an
				// argument index selects them.
				defaults.add(arg.getAttribute("default"));
			} else {
				body.add(child);
			}
		}
		// A missing output attribute passes null; otherwise its value is converted to a Boolean.
		String output = tag.getAttribute("output") == null ? "null" : "Boolean.valueOf(SmCast._booleanValue(" + attr(tag, "output", null) + "))";
		return udf(tag, attr(tag, "name", null), names, required, defaults, attr(tag, "access", "null"), attr(tag, "returntype", "null"), output, body);
	}

	private String attr(ASTcftag tag, String name, String absent) {
		// With absent null the attribute is required; otherwise absent is the Java text used in
		// its place, such as "null".
		Node value = tag.getAttribute(name);
		if (value == null && absent == null)
			throw fail(tag, "error.tag.attribute_required", name);
		return value == null ? absent : "SmOp._str(" + expression(value) + ")";
	}

	/** Script function: every declared argument is required. */
	public Object visit(ASTFunctionDefinition node, Object data) {
		List names = new ArrayList(), required = new ArrayList(), defaults = new ArrayList(), body = new ArrayList();
		// Child 0 is the function name, child 1 the parameter names and child 2 the body block.
		Node params = node.getChild(1), block = node.getChild(2);
		for (int i = 0; i < params.getChildrenCount(); i++) {
			names.add(javaString(((ASTname) params.getChild(i)).getValue()));
			required.add("true");
			defaults.add(null);
		}
		for (int i = 0; i < block.getChildrenCount(); i++)
			body.add(block.getChild(i));
		return udf(node, javaString(((ASTname) node.getChild(0)).getValue()), names, required, defaults, "null", "null", "null", body);
	}

	/** A nested SmithUDF class, registered at the start of the page; nothing at the definition's place. */
	private StringBuffer udf(Node at, String name, List names, List required, List defaults, String access, String returnType,
			String output, List body) {
		if (inFunction)
			throw fail(at, "error.translate.nested_function");
		// The class name comes from the page-wide uid, so two functions never share a class name.
		String cls = "F" + newUid();
		// Targets are replaced for the body, so a break or continue in a function cannot reach a
		// loop around its definition; they are restored afterwards.
		List savedTargets = targets;
		targets = new ArrayList();
		inFunction = true;
		StringBuffer sb = new StringBuffer("static final class ").append(cls).append(" extends SmithUDF {\n");
		sb.append(cls).append("(String n, String[] p, boolean[] r, String a, String t, Object o) {\nsuper(n, p, r, a, t, o);\n}\n");
		sb.append("public Object getDefaultValue(final SmithContext ctx, int i) throws Throwable {");
		// One test per argument that has a default; a default on the second argument becomes "if
		// (i == 1) return ...", and the marker before it gives its errors a CFML position.
		for (int i = 0; i < defaults.size(); i++) {
			if (defaults.get(i) != null)
				sb.append(mark((Node) defaults.get(i))).append("if (i == ").append(i).append(") return ").append(expression((Node) defaults.get(i))).append(';');
		}
		sb.append("\nreturn null;\n}\npublic Object body(final SmithContext ctx) throws Throwable {");
		for (Iterator it = body.iterator(); it.hasNext();)
			sb.append(statement((Node) it.next()));
		sb.append("\nreturn null;\n}\n}\n");
		inFunction = false;
		targets = savedTargets;
		udfClasses.append(sb);
		// The constructor receives the function name, parameter names, required flags, access,
		// return type and output, in the order of the generated constructor.
		udfRegistrations.append("ctx.addUDF(new ").append(cls).append('(').append(name).append(", new String[]{").append(join(names))
				.append("}, new boolean[]{").append(join(required)).append("}, ").append(access).append(", ").append(returnType)
				.append(", ").append(output).append("));\n");
		// Nothing is emitted at the definition's place; the function exists only through its
		// registration.
		return new StringBuffer();
	}

	private static String join(List items) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
			sb.append(i > 0 ? ", " : "").append(items.get(i));
		return sb.toString();
	}

	// ---- content ----

	public Object visit(ASTstart node, Object data) {
		return body(node);
	}

	public Object visit(ASTpcdata node, Object data) {
		String v = node.getValue();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; v != null && i < v.length();) {
			// Text is written in pieces of at most 16000 characters. If a piece would end on a
			// high surrogate, it ends one character earlier, so a surrogate pair is never split
			// across two literals.
			int end = Math.min(v.length(), i + 16000);
			if (end < v.length() && Character.isHighSurrogate(v.charAt(end - 1)))
				end--;
			sb.append("ctx.writePcdata(").append(javaString(v.substring(i, end))).append(");");
			i = end;
		}
		return sb;
	}

	/** #expr# in cfoutput; in cfquery single quotes are doubled unless the value comes from PreserveSingleQuotes(). */
	public Object visit(ASTcfout node, Object data) {
		String value = expression(node.getChild(0));
		// Inside cfquery, output values go through SmOp._sql unless they come straight from
		// PreserveSingleQuotes().
		if (queryContext && !isPreserveSingleQuotes(node.getChild(0)))
			value = "SmOp._sql(" + value + ")";
		return new StringBuffer("ctx.writePcdata(SmCast._stringValue(").append(value).append("));");
	}

	public Object visit(ASTcfmlBlock node, Object data) {
		return body(node);
	}

	public Object visit(ASTBlock node, Object data) {
		// Braces give a script block its own Java scope for generated locals.
		return new StringBuffer("{").append(body(node)).append("\n}");
	}

	public Object visit(ASTStatementBlock node, Object data) {
		return body(node);
	}

	public Object visit(ASTFunctionBlock node, Object data) {
		return body(node);
	}

	// ---- control structures ----

	public Object visit(ASTIfStatement node, Object data) {
		StringBuffer sb = new StringBuffer("if (SmCast._booleanValue(").append(expression(node.getChild(0))).append(")) {");
		sb.append(statement(node.getChild(1))).append("\n}");
		if (node.getChildrenCount() > 2)
			sb.append(" else {").append(statement(node.getChild(2))).append("\n}");
		return sb;
	}

	public Object visit(ASTWhileStatement node, Object data) {
		// The label is pushed before the body is translated so break and continue inside it
		// resolve to this loop, and popped right after.
		String label = push("loop");
		StringBuffer sb = new StringBuffer(label).append(": while (SmCast._booleanValue(").append(expression(node.getChild(0)))
				.append(")) {").append(TICK).append(statement(node.getChild(1))).append("\n}");
		pop();
		return sb;
	}

	public Object visit(ASTDoStatement node, Object data) {
		String label = push("loop");
		StringBuffer sb = new StringBuffer(label).append(": do {").append(TICK).append(statement(node.getChild(0)));
		// The target is popped before the condition is translated, because the condition lies
		// outside the body.
		pop();
		return sb.append("\n} while (SmCast._booleanValue(").append(expression(node.getChild(1))).append("));");
	}

	public Object visit(ASTForStatement node, Object data) {
		StringBuffer sb = new StringBuffer("{");
		if (node.getInitialExpression() != null)
			sb.append(statement(node.getInitialExpression()));
		String label = push("loop");
		sb.append('\n').append(label).append(": for (; SmCast._booleanValue(");
		// A missing test means an endless loop that only break, return or an exception ends.
		sb.append(node.getTestExpression() == null ? "Boolean.TRUE" : expression(node.getTestExpression())).append("); ");
		if (node.getFinalExpression() != null)
			sb.append(expressionStatement(node.getFinalExpression()));
		sb.append(") {").append(TICK).append(statement(node.getBody())).append("\n}\n}");
		pop();
		return sb;
	}

	/** for (x in struct): the keys (of an array: the elements). */
	public Object visit(ASTForInStatement node, Object data) {
		int u = newUid();
		String label = push("loop");
		// The keys are read once before the loop, so changes to the collection in the body do not
		// alter the iteration.
		StringBuffer sb = new StringBuffer("{\nObject[] k").append(u).append(" = SmOp._keys(").append(expression(node.getChild(1))).append(");\n");
		// Each iteration assigns the next key, or element for an array, to the loop variable
		// before the timeout check and the body.
		sb.append(label).append(": for (int i").append(u).append(" = 0; i").append(u).append(" < k").append(u).append(".length; i").append(u)
				.append("++) {\nSmOp._set(ctx, new String[]{").append(path(node.getChild(0))).append("}, k").append(u).append("[i").append(u)
				.append("]);").append(TICK).append(statement(node.getChild(2))).append("\n}\n}");
		pop();
		return sb;
	}

	public Object visit(ASTBreakStatement node, Object data) {
		// The "if (true)" guard keeps Java from rejecting statements after the break as
		// unreachable; return and continue use the same guard.
		return new StringBuffer("if (true) break ").append(target(node, true)).append(';');
	}

	public Object visit(ASTContinueStatement node, Object data) {
		return new StringBuffer("if (true) continue ").append(target(node, false)).append(';');
	}

	public Object visit(ASTReturnStatement node, Object data) {
		// A return outside a UDF body fails to translate.
		if (!inFunction)
			throw fail(node, "error.translate.return");
		return new StringBuffer("if (true) return ").append(node.getChildrenCount() > 0 ? expression(node.getChild(0)) : "null").append(';');
	}

	/** cfswitch: an if/else chain of cfcase lists, cfdefaultcase last; script switch: a Java switch on the case index. */
	public Object visit(ASTSwitchStatement node, Object data) {
		int u = newUid();
		StringBuffer sb;
		if (node.isCfTag()) {
			if (node.getExpression() == null)
				throw fail(node, "error.tag.attribute_required", "expression");
			String label = push("tagswitch");
			// The switch value is evaluated once into v<u>; a labeled block lets break leave the
			// cfswitch.
			sb = new StringBuffer(label).append(": {\nObject v").append(u).append(" = ").append(expression(node.getExpression())).append(";\n");
			StringBuffer deflt = null;
			String sep = "";
			for (int i = 0; i < node.getChildrenCount(); i++) {
				ASTSwitchCase c = (ASTSwitchCase) node.getChild(i);
				StringBuffer block = statement(c.getChild(0));
				// The default case is kept aside and always goes last in the if/else chain,
				// wherever it stood among the cases.
				if (c.isDefault()) {
					deflt = block;
					continue;
				}
				sb.append(sep).append("if (SmOp._caseList(v").append(u).append(", ").append(c.getValue() == null ? "null" : expression(c.getValue()))
						.append(", ").append(c.getDelimiters() == null ? "null" : expression(c.getDelimiters())).append(")) {").append(block).append("\n}");
				sep = " else ";
			}
			if (deflt != null)
				sb.append(sep).append('{').append(deflt).append("\n}");
			pop();
			return sb.append("\n}");
		}
		String label = push("switch");
		StringBuffer labels = new StringBuffer(), cases = new StringBuffer(), blocks = new StringBuffer();
		// Child 0 is the switch expression; case i gets index i, and its conditions are flattened
		// into parallel arrays. "case 1: case 2: ... case 3:" gives labels {1, 2, 3} and indices
		// {1, 1, 2}. SmOp._switch returns -1 when nothing matches, which reaches default. No break
		// is inserted, so cases fall through as in the script.
		for (int i = 1; i < node.getChildrenCount(); i++) {
			ASTSwitchCase c = (ASTSwitchCase) node.getChild(i);
			Node[] conditions = c.getConditions();
			for (int j = 0; j < conditions.length; j++) {
				labels.append(labels.length() > 0 ? ", " : "").append(expression(conditions[j]));
				cases.append(cases.length() > 0 ? ", " : "").append(i);
			}
			blocks.append(c.isDefault() ? "\ndefault: {" : "\ncase " + i + ": {").append(statement(c.getChild(c.getChildrenCount() - 1))).append("\n}");
		}
		pop();
		sb = new StringBuffer(label).append(": switch (SmOp._switch(").append(expression(node.getChild(0))).append(", new Object[]{").append(labels);
		return sb.append("}, new int[]{").append(cases).append("})) {").append(blocks).append("\n}");
	}

	/** cftry/cfcatch and script try/catch: the first matching catch handles the exception, else it goes on. */
	public Object visit(ASTTryStatement node, Object data) {
		int u = newUid();
		String e = "e" + u;
		StringBuffer sb = new StringBuffer("try {").append(statement(node.getChild(0))).append("\n} catch (Throwable ").append(e).append(") {\n");
		// Page breaks from cfabort and cfexit pass through unhandled. The caught exception is
		// recorded for cfrethrow, and the finally block restores the previous one even when a
		// catch throws.
		sb.append("if (SmOp._isBreak(").append(e).append(")) throw ").append(e).append(";\nObject p").append(u).append(" = SmOp._enterCatch(ctx, ")
				.append(e).append(");\ntry {\n");
		for (int i = 1; i < node.getChildrenCount(); i++) {
			Node c = node.getChild(i);
			String type = "null", var = "null";
			// Three children mean a script catch (type name, variable, body), two a cfcatch with a
			// type expression and body; a body alone keeps type null, which catches everything.
			if (c.getChildrenCount() == 3) {
				type = javaString(dotted(c.getChild(0)));
				var = javaString(((ASTname) c.getChild(1)).getValue());
			} else if (c.getChildrenCount() == 2) {
				type = expression(c.getChild(0));
			}
			sb.append("if (SmOp._catches(").append(e).append(", ").append(type).append(")) {\nSmOp._defineCatch(ctx, ").append(e).append(", ").append(var)
					.append(");").append(statement(c.getChild(c.getChildrenCount() - 1))).append("\n} else ");
		}
		// The final throw ends the else chain, so an exception no catch matches propagates
		// unchanged.
		return sb.append("throw ").append(e).append(";\n} finally {\nSmOp._leaveCatch(ctx, p").append(u).append(");\n}\n}");
	}

	private static String dotted(Node name) {
		// Joins a type name such as a.b.c from its dotted suffixes; index suffixes are left out.
		StringBuffer sb = new StringBuffer(((ASTname) name).getValue());
		for (int i = 0; i < name.getChildrenCount(); i++)
			if (name.getChild(i) instanceof ASTnameSuffix)
				sb.append('.').append(((ASTnameSuffix) name.getChild(i)).getValue());
		return sb.toString();
	}

	// ---- nodes that only occur inside others (expressions, catch blocks, cases, parameters, arguments, suffixes, indexes) ----

	public Object defaultVisit(SimpleNode node, Object data) {
		// Any node type without its own visit method fails at the node's position.
		throw fail(node, "error.translate.unexpected", node.toString());
	}
}
