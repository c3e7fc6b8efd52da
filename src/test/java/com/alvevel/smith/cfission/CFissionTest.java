/*
 * Parses CFML snippets with CFission and compares the trees, written compactly by sx, with
 * expected strings. It also checks the lexer states and token kinds of CFissionTokenManager, and
 * the messages of ParseException. Implementing CFissionConstants brings token kind names such as
 * WORD and EOF into scope unqualified. Each test builds its own parser, so tests share no state.
 */
package com.alvevel.smith.cfission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class CFissionTest implements CFissionConstants {

	private static SimpleNode parse(String src) throws ParseException {
		// start parses the whole input and returns the root node, which is labelled start in the
		// tree strings.
		return new CFission(new StringReader(src)).start();
	}

	/** Compact form of a tree: label[child,child]. */
	private static String sx(Node n) {
		String s;
		// Labels by node type: operators by type name, names bare, suffixes after a dot, tags as @
		// plus the tag name, text in double quotes, expressions by their alternative name; any
		// other node uses toString.
		if (n instanceof ASToperator) s = ((ASToperator) n).getTypeName();
		else if (n instanceof ASTname) s = ((ASTname) n).getValue();
		else if (n instanceof ASTnameSuffix) s = "." + ((ASTnameSuffix) n).getValue();
		else if (n instanceof ASTcftag) s = "@" + ((ASTcftag) n).getTagName();
		else if (n instanceof ASTpcdata) s = "\"" + ((ASTpcdata) n).getValue() + "\"";
		else if (n instanceof ASTexpression) s = ((ASTexpression) n).getTypeAltName();
		else if (n instanceof ASTliteral) {
			s = "'";
			// A literal's parts are plain values or expression nodes, and nodes are written
			// between # signs, so "#y#" shows as '#single[y]#'.
			for (Object v : ((ASTliteral) n).getValueList()) s += v instanceof Node ? "#" + sx((Node) v) + "#" : v;
			s += "'";
		} else s = n.toString();
		// Nodes without children print no brackets, so an empty cfmlBlock shows as just cfmlBlock.
		if (n.getChildrenCount() == 0) return s;
		s += "[";
		for (int i = 0; i < n.getChildrenCount(); i++) s += (i > 0 ? "," : "") + sx(n.getChild(i));
		return s + "]";
	}

	private static String tree(String src) throws ParseException {
		return sx(parse(src));
	}

	/** The right-hand side of <cfset x = e>. */
	private static String expr(String e) throws ParseException {
		// The root's child 0 is the set tag, its child 0 is the = node, and that node's child 1 is
		// the right side, so "a + b - c" gives SUBTRACT[ADD[a,b],c].
		return sx(parse("<cfset x = " + e + ">").getChild(0).getChild(0).getChild(1));
	}

	private static void fails(String src, String message) {
		try {
			parse(src);
			fail(src);
		} catch (ParseException e) {
			// Only the start of the message is compared, so any detail after the checked prefix
			// does not matter.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void tokenKindsAndStatesMatchTheConstants() throws Exception {
		String[] states = CFissionTokenManager.lexStateNames;
		// Eleven lexical states; reflection checks that each state name is a CFissionConstants
		// field whose int equals its index in lexStateNames.
		assertEquals(11, states.length);
		for (int i = 0; i < states.length; i++) {
			Field f = CFissionConstants.class.getField(states[i]);
			assertEquals(states[i], i, f.getInt(null));
		}
		CFissionTokenManager tm = new CFissionTokenManager(new SimpleCharStream(new StringReader(
				"a <cfX_y B='1' c=d/><CFSET v = \"s#q#\" & 1.5 IS NOT x GREATER THAN OR EQUAL TO y><cfscript>}</cfscript>##")));
		// Room for 40 kinds; the sample yields 35, and more than 40 would throw on the array
		// index.
		int[] kinds = new int[40];
		int n = 0;
		for (Token t = tm.getNextToken(); t.kind != EOF; t = tm.getNextToken()) kinds[n++] = t.kind;
		// Multiword operators become single tokens (IS NOT gives ISNOT, GREATER THAN OR EQUAL TO
		// gives GE), and the upper-case CFSET still gives TAG_SET.
		assertEquals(Arrays.toString(new int[] { WORD, WS, CFTAGSTART, TAG_NAME, ATTR_NAME, ATTR_EQ, ATTR_VAL_QUOTE1,
				L1_OTHER, L1_QUOTE, ATTR_NAME, ATTR_EQ, ATTR_VAL_DATA, TAG_CLOSE2, CFTAGSTART, TAG_SET, IDENTIFIER, ASSIGN,
				QUOTE2, L2_OTHER, L2_HASH, IDENTIFIER, HASH_SCRIPT, L2_QUOTE, CONCAT, NUMBER_LITERAL, ISNOT, IDENTIFIER, GE,
				IDENTIFIER, GTSIGN, CFTAGSTART, TAG_SCRIPT, RBRACE, CFSCRIPTEND, DBLHASH }),
				Arrays.toString(Arrays.copyOf(kinds, n)));
	}

	@Test
	public void tagsKeepAttributesInTheMapAndBodiesAsChildren() throws ParseException {
		// Nested comments, including one inside the tag, leave no node, so "a" and "b " join into
		// one text node; ## outside cfoutput stays two signs but becomes one inside it.
		SimpleNode root = parse("a<!--- x <!--- y ---> z --->b <cfoutput query=\"q\" <!--- c --->>#n# ##</cfoutput>##"
				+ "<cf_mod a=1 b=\"x\"\"#y#\" c=#z#/><cfmail to='t'>m</CFMAIL>");
		assertEquals("start[\"ab \",@output[cfout[single[n]],\" #\"],\"##\",@_mod,@mail[\"m\"]]", sx(root));
		ASTcftag out = (ASTcftag) root.getChild(1), mod = (ASTcftag) root.getChild(3);
		assertEquals(1, out.getBeginLine());
		// Column 31 because the comment before the tag still counts toward the column, even though
		// it leaves no node.
		assertEquals(31, out.getBeginColumn());
		// Attribute names are stored upper-cased, yet lookups written in other cases (query, A, b)
		// still find them.
		assertEquals("[QUERY]", out.getAttributesMap().keySet().toString());
		assertEquals(ASTliteral.ATTR_VALUE, out.getAttrLiteral("query").getType());
		// A self-closed custom tag counts as empty, as having an end tag, and as having no
		// children.
		assertTrue(mod.isEmpty() && mod.hasEndTag() && !mod.hasChildren());
		assertEquals("'1'", sx(mod.getAttribute("A")));
		// A doubled quote inside the quoted value stands for one quote, and #y# becomes an
		// expression part.
		assertEquals("'x\"#single[y]#'", sx(mod.getAttribute("b")));
		assertEquals("'#single[z]#'", sx(mod.getAttribute("c")));
	}

	@Test
	public void setAndTagControlStructures() throws ParseException {
		// var wraps the assignment in VarStatementExpression; cfelseif becomes an IfStatement
		// nested as the else branch of the outer one.
		assertEquals("start[@set[=[a,'s']],@set[VarStatementExpression[=[b[.c],'1']]]]",
				tree("<cfset a = 's'><cfset var b.c = 1>"));
		assertEquals("start[IfStatement[single[a],cfmlBlock[\"1\"],IfStatement[single[b],cfmlBlock,cfmlBlock[\"2\"]]]]",
				tree("<cfif a>1<cfelseif b><cfelse>2</cfif>"));
		SimpleNode loop = parse("<cfloop condition=\"i LT '#n#'\" index=i><cfbreak><cfcontinue/></cfloop>");
		assertEquals("start[@loop[BreakStatement,ContinueStatement]]", sx(loop));
		ASTcftag tag = (ASTcftag) loop.getChild(0);
		// The condition attribute is parsed as an expression, while index stays a literal.
		assertEquals("single[LT[i,'#single[n]#']]", sx(tag.getAttrExpression("condition")));
		assertEquals("'i'", sx(tag.getAttribute("index")));
		SimpleNode sw = parse("<cfswitch expression=\"#x#\">\n <cfcase value=\"1,2\" delimiters=\",\">a</cfcase>"
				+ " <cfdefaultcase>b</cfdefaultcase>\n</cfswitch>");
		assertEquals("start[SwitchStatement[SwitchCase[cfmlBlock[\"a\"]],SwitchCase[cfmlBlock[\"b\"]]]]", sx(sw));
		ASTSwitchStatement s = (ASTSwitchStatement) sw.getChild(0);
		ASTSwitchCase c = (ASTSwitchCase) s.getChild(0);
		// cfdefaultcase becomes a SwitchCase flagged as default; a case keeps its value and its
		// delimiters as literals.
		assertTrue(s.isCfTag() && ((ASTSwitchCase) s.getChild(1)).isDefault());
		assertEquals("'#single[x]#'", sx(s.getExpression()));
		assertEquals("'1,2' ','", sx(c.getValue()) + " " + sx(c.getDelimiters()));
		// A cfcatch without a type gets no type literal, so the second CatchBlock holds only its
		// block.
		assertEquals("start[TryStatement[cfmlBlock[\"a\"],CatchBlock['any',cfmlBlock[\"b\"]],CatchBlock[cfmlBlock]]]",
				tree("<cftry>a<cfcatch type=\"any\">b</cfcatch> <cfcatch></cfcatch></cftry>"));
		assertEquals("start[@function[ReturnStatement[single[x]]]]",
				tree("<cffunction name=\"f\"><cfreturn x></cffunction>"));
	}

	@Test
	public void scriptStatements() throws ParseException {
		SimpleNode root = parse("<cfscript>\n// c\n{ /* c */ a = 1; }\nif (a) b(); else { }\n"
				+ "for (i = 1; i LT 3; i = i + 1) x();\nfor (k in s) x();\nfor (;;) {}\nwhile (a) break;\n"
				+ "do { continue; } while (a);\nswitch (a) { case 1: case 'b': x(); default: }\n"
				+ "try { x(); } catch (any e) { } catch (my.t e2) { }\n"
				+ "function f(p, q) { var v = p; return v; }\n</cfscript>");
		// One expected tree per top-level statement, in source order; comments leave no node and
		// for (;;) keeps only its body.
		String[] want = { "Block[=[a,'1']]", "IfStatement[single[a],single[FunctionCall[b,Arguments]],Block]",
				"ForStatement[=[i,'1'],single[LT[i,'3']],=[i,ADD[i,'1']],single[FunctionCall[x,Arguments]]]",
				"ForInStatement[k,single[s],single[FunctionCall[x,Arguments]]]", "ForStatement[Block]",
				"WhileStatement[single[a],BreakStatement]", "DoStatement[Block[ContinueStatement],single[a]]",
				"SwitchStatement[single[a],SwitchCase[single['1'],single['b'],StatementBlock[single[FunctionCall[x,Arguments]]]],"
						+ "SwitchCase[StatementBlock]]",
				"TryStatement[Block[single[FunctionCall[x,Arguments]]],CatchBlock[any,e,Block],CatchBlock[my[.t],e2,Block]]",
				"FunctionDefinition[f,FormalParameters[p,q],FunctionBlock[VarStatementExpression[=[v,p]],ReturnStatement[single[v]]]]" };
		Node script = root.getChild(0);
		assertEquals("script", ((ASTcftag) script).getTagName());
		assertEquals(want.length, script.getChildrenCount());
		for (int i = 0; i < want.length; i++) assertEquals(want[i], sx(script.getChild(i)));
		ASTForStatement f = (ASTForStatement) script.getChild(2), empty = (ASTForStatement) script.getChild(4);
		// The for accessors map to child slots 0 to 3; with all three header parts absent, the
		// initial expression is null and the body is child 0.
		assertTrue(f.getInitialExpression() == f.getChild(0) && f.getTestExpression() == f.getChild(1)
				&& f.getFinalExpression() == f.getChild(2) && f.getBody() == f.getChild(3));
		assertNull(empty.getInitialExpression());
		assertTrue(empty.getBody() == empty.getChild(0));
		assertEquals(3, script.getChild(0).getBeginLine());
		// The first case of the switch lists both 1 and 'b', so it holds two conditions.
		assertEquals(2, ((ASTSwitchCase) script.getChild(7).getChild(1)).getConditionCount());
		Node call = script.getChild(1).getChild(1);
		assertEquals("4,8", call.getBeginLine() + "," + call.getBeginColumn());
	}

	@Test
	public void operatorPrecedence() throws ParseException {
		// Binding runs tightest to loosest as NOT, AND, OR, XOR, EQV, IMP.
		assertEquals("IMP[EQV[XOR[OR[a,AND[b,NOT[c]]],d],e],f]", expr("a OR b AND NOT c XOR d EQV e IMP f"));
		// Each operator binds tighter than the one before it, so NOT covers the whole comparison
		// and unary minus binds tighter than ^.
		assertEquals("NOT[EQ[a,CONCAT[b,ADD[c,MOD[d,INTDIV[e,MULTIPLY[f,EXP[MINUS[g],h]]]]]]]]",
				expr("NOT a IS b & c + d MOD e \\ f * -g ^ h"));
		// Operators of the same level group to the left.
		assertEquals("SUBTRACT[ADD[a,b],c]", expr("a + b - c"));
		// Parentheses stay in the tree as a () node.
		assertEquals("MULTIPLY[()[ADD[a,b]],c]", expr("(a + b) * c"));
		assertEquals("NOTCONTAINS[LTE[GTE[NEQ[a,b],c],d],e]",
				expr("a NEQ b GE c LESS THAN OR EQUAL TO d DOES NOT CONTAIN e"));
		// The array index attaches to the dotted name, and a named argument appears as an = node
		// inside Arguments.
		assertEquals("FunctionCall[o[.m,ArrayRef[single['1']]],Arguments[single['#single[y]#'],=[n,'true']]]",
				expr("o.m[1](\"#y#\", n = true)"));
		// Two single quotes inside a single-quoted string stand for one.
		assertEquals("'it's'", expr("'it''s'"));
	}

	@Test
	public void keywordKeysChainedCallsAndEmptyStatements() throws ParseException {
		// Words that are keywords elsewhere (case, default, in, eq, to, from) still work as dotted
		// keys.
		assertEquals("start[IfStatement[single[EQ[url[.case],'x']],cfmlBlock]]", tree("<cfif url.case is \"x\"></cfif>"));
		assertEquals("ADD[x[.default,.in,.eq],q[.to,.from]]", expr("x.default.in.eq + q.to.from"));
		// Chained calls keep each .member and its Arguments as siblings under one FunctionCall.
		assertEquals("FunctionCall[CreateObject,Arguments[single['java'],single['s']],.init,Arguments[single['a']],.append,Arguments]",
				expr("CreateObject('java', 's').init('a').append()"));
		assertEquals("FunctionCall[a[.b],Arguments[single['1']],ArrayRef[single['2']],.c]", expr("a.b(1)[2].c"));
		// Stray semicolons become empty Block nodes, and if (a) ; gets an empty Block as its body;
		// CFML comments are accepted inside cfscript and inside the cfset tag.
		assertEquals("start[@script[Block,=[f,FunctionCall[g,Arguments,.x]],Block,IfStatement[single[a],Block]],@set[=[y,'1']]]",
				tree("<cfscript>; f = g().x;; <!--- c <!--- d ---> ---> // e\nif (a) ; </cfscript><cfset y = 1 <!--- c --->>"));
	}

	@Test
	public void errorsAreParseExceptions() throws ParseException {
		fails("<cfoutput>x", "OUTPUT tag not closed!");
		fails("<cfloop index=i from=1 to=2>", "LOOP tag not closed!");
		fails("</cfoutput>", "Unmatched end tag for: 'OUTPUT'");
		fails("<cfoutput><cfif a></cfoutput></cfif>", "Invalid end tag nesting for output");
		fails("<cfset function f() { return 1; }>", "Functions are not allowed outside of SCRIPT tag.");
		fails("<cfif a>\n  <cfset x = 1 +>", "Encountered \" \">\" \"> \"\" at line 2, column 17.");
		fails("<cfif a>b", "Encountered \"<EOF>\" at line 1, column 9.");
		// Column 4 falls on the tag name right after <cf.
		fails("<cfreturn 1>", "<cfreturn> outside <cffunction> at line 1, column 4.");
		fails("<cfif a><cfbreak></cfif>", "<cfbreak> outside <cfloop> or <cfswitch>");
		fails("<cfcontinue>", "<cfcontinue> outside <cfloop>");
		// A bare return in cfscript outside a function fails as an unexpected token.
		fails("<cfscript>return 1;</cfscript>", "Encountered \" \"return\"");
		fails("<cf <", "Lexical error at line 1");
		CFission p = new CFission(new StringReader("<cfoutput><cfbogus></cfoutput>"));
		// With tag name checks on, an unknown cf tag fails at its name, while custom tags (cf_x,
		// cfX_y) and known tags pass.
		p.setCheckTagNames(true);
		try {
			p.start();
			fail();
		} catch (ParseException e) {
			assertEquals("Unknown tag 'cfbogus' at line 1, column 14.", e.getMessage());
		}
		p = new CFission(new StringReader("<cf_x><cfX_y><cfoutput></cfoutput>"));
		p.setCheckTagNames(true);
		assertEquals("start[@_x,@x_y,@output]", sx(p.start()));
	}
}
