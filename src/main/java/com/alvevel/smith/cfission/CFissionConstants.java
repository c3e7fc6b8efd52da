/*
 * Numeric token kinds and lexical state numbers shared by the tokenizer and the parser, plus
 * tokenImage, the printable form of each token kind indexed by kind number. Token kinds and
 * lexical states are two separate numberings that reuse the same small integers, so a value is
 * meaningful only against the set it came from.
 */
package com.alvevel.smith.cfission;

public abstract interface  CFissionConstants
{

	/**
	 * Token kinds for plain template text, tag openers ("<cf" and "</cf") and hash signs.
	 */
	public static final int EOF = 0;
	public static final int EOL = 1;
	public static final int WS = 2;
	public static final int ALPHA = 3;
	public static final int NUM = 4;
	public static final int ALPHANUM = 5;
	public static final int WORD = 6;
	public static final int CFTAGSTART = 7;
	public static final int CFTAGEND = 8;
	public static final int DBLHASH = 9;
	public static final int HASH = 10;
	public static final int OTHER = 11;
	/**
	 * Tag keyword kinds; kinds 12 to 15 have no constant here but still have images in tokenImage.
	 */
	public static final int TAG_RETURN = 16;
	public static final int TAG_SCRIPT = 17;
	public static final int TAG_IF = 18;
	public static final int TAG_ELSEIF = 19;
	public static final int TAG_ELSE = 20;
	public static final int TAG_SET = 21;
	public static final int TAG_BREAK = 22;
	public static final int TAG_CONTINUE = 23;
	public static final int TAG_TRY = 24;
	public static final int TAG_CATCH = 25;
	public static final int TAG_SWITCH = 26;
	public static final int TAG_CASE = 27;
	public static final int TAG_LOOP = 28;
	public static final int TAG_DEFAULTCASE = 29;
	/**
	 * Kind for any tag name that is not one of the keyword kinds above; isTagStart and isTagEnd
	 * look for this kind.
	 */
	public static final int TAG_NAME = 30;
	/**
	 * Kinds 31 to 35 have no constant; TAG_CLOSE1 is ">" and TAG_CLOSE2 is "/>", as the images at
	 * 36 and 37 show.
	 */
	public static final int TAG_CLOSE1 = 36;
	public static final int TAG_CLOSE2 = 37;
	/**
	 * Attribute name, "=", and the several forms an attribute value can take.
	 */
	public static final int ATTR_NAME = 38;
	public static final int ATTR_EQ = 39;
	public static final int ATTR_VAL_WS = 40;
	public static final int ATTR_VAL_QUOTE1 = 41;
	public static final int ATTR_VAL_QUOTE2 = 42;
	public static final int ATTR_VAL_HASH = 43;
	public static final int ATTR_VAL_DATA = 44;
	/**
	 * Script comment kinds; kinds 45 to 47 and 50 have no constant but do have images.
	 */
	public static final int SINGLE_LINE_COMMENT = 48;
	public static final int MULTI_LINE_COMMENT = 49;
	/**
	 * Script keyword kinds, lower-case in tokenImage, such as "var" at 65, which isLocalVar and
	 * isScriptFnVar test for.
	 */
	public static final int BREAK = 51;
	public static final int CASE = 52;
	public static final int CATCH = 53;
	public static final int CONTINUE = 54;
	public static final int _DEFAULT = 55;
	public static final int DO = 56;
	public static final int ELSE = 57;
	public static final int FOR = 58;
	public static final int FUNCTION = 59;
	public static final int IF = 60;
	public static final int IN = 61;
	public static final int RETURN = 62;
	public static final int SWITCH = 63;
	public static final int TRY = 64;
	public static final int VAR = 65;
	public static final int WHILE = 66;
	/**
	 * Script punctuation; ASSIGN (67) and TAG's ATTR_EQ (39) both print as "=" but are distinct
	 * kinds.
	 */
	public static final int ASSIGN = 67;
	public static final int LPAREN = 68;
	public static final int RPAREN = 69;
	public static final int LBRACE = 70;
	public static final int RBRACE = 71;
	public static final int LBRACKET = 72;
	public static final int RBRACKET = 73;
	public static final int SEMICOLON = 74;
	public static final int COMMA = 75;
	public static final int DOT = 76;
	public static final int COLON = 77;
	public static final int OWS = 78;
	/**
	 * Script operator kinds; these numbers differ from the operator codes in ASToperator even
	 * where the names match, for example MINUS is 80 here and 13 there.
	 */
	public static final int PLUS = 79;
	public static final int MINUS = 80;
	public static final int MUL = 81;
	public static final int DIV = 82;
	public static final int MOD = 83;
	public static final int INTDIV = 84;
	public static final int EXP = 85;
	public static final int NOT = 86;
	public static final int AND = 87;
	public static final int OR = 88;
	public static final int XOR = 89;
	public static final int EQV = 90;
	public static final int IMP = 91;
	/**
	 * IS, ISNOT, NOTCONTAINS and the comparison kinds have placeholder images such as "<IS>"
	 * rather than literal text.
	 */
	public static final int IS = 92;
	public static final int ISNOT = 93;
	public static final int CONTAINS = 94;
	public static final int NOTCONTAINS = 95;
	public static final int GT = 96;
	public static final int LT = 97;
	public static final int GE = 98;
	public static final int LE = 99;
	public static final int CONCAT = 100;
	/**
	 * Quotes and the content kinds inside the two string literal styles, L1 for single-quoted and
	 * L2 for double-quoted, as the images for 101 to 112 show.
	 */
	public static final int QUOTE1 = 101;
	public static final int QUOTE2 = 102;
	public static final int L1_DBLQUOTE = 103;
	public static final int L1_DBLHASH = 104;
	public static final int L1_HASH = 105;
	public static final int L1_QUOTE = 106;
	public static final int L1_OTHER = 107;
	public static final int L2_DBLQUOTE = 108;
	public static final int L2_DBLHASH = 109;
	public static final int L2_HASH = 110;
	public static final int L2_QUOTE = 111;
	public static final int L2_OTHER = 112;
	/**
	 * Tag close kinds inside attribute values and the hash and end marker for script blocks.
	 */
	public static final int GTSIGN = 113;
	public static final int GTCLOSE = 114;
	public static final int HASH_SCRIPT = 115;
	public static final int CFSCRIPTEND = 116;
	/**
	 * Literal, identifier and letter kinds; 121 is the last named token kind.
	 */
	public static final int NUMBER_LITERAL = 117;
	public static final int BOOLEAN_LITERAL = 118;
	public static final int IDENTIFIER = 119;
	public static final int LETTER = 120;
	public static final int PART_LETTER = 121;
	/**
	 * Lexical state numbers, not token kinds: DEFAULT equals EOF and SCRIPT equals WORD
	 * numerically, so never mix the two sets.
	 */
	public static final int DEFAULT = 0;
	public static final int CFCOMMENT = 1;
	public static final int TAG = 2;
	public static final int ATTR = 3;
	public static final int ATTR_CFCOMMENT = 4;
	public static final int ATTR_VAL = 5;
	public static final int SCRIPT = 6;
	public static final int IN_SINGLE_LINE_COMMENT = 7;
	public static final int IN_MULTI_LINE_COMMENT = 8;
	public static final int STRING_LITERAL1 = 9;
	public static final int STRING_LITERAL2 = 10;

	/**
	 * Indexed by token kind, for example tokenImage[TAG_IF] (18) is "\"IF\"" and
	 * tokenImage[CONCAT] (100) is "\"&\"". The array has 123 entries, so the last index, 122, has
	 * no named kind.
	 */
	public static final String[] tokenImage = { "<EOF>", "<EOL>", "<WS>", "<ALPHA>", "<NUM>", 
												"<ALPHANUM>", "<WORD>", "\"<cf\"", "\"</cf\"", "\"##\"", 
												"\"#\"", "<OTHER>", "\"<!---\"", "\"<!---\"", "\"--->\"", 
												"<token of kind 15>", "\"RETURN\"", "\"SCRIPT>\"", "\"IF\"", "\"ELSEIF\"", 
												"\"ELSE\"", "\"SET\"", "\"BREAK\"", "\"CONTINUE\"", "\"TRY\"", 
												"\"CATCH\"", "\"SWITCH\"", "\"CASE\"", "\"LOOP\"", "\"DEFAULTCASE\"", 
												"<TAG_NAME>", "<token of kind 31>", "\"<!---\"", "\"<!---\"", "\"--->\"", 
												"<token of kind 35>", "\">\"", "\"/>\"", "<ATTR_NAME>", "\"=\"", 
												"<ATTR_VAL_WS>", "<ATTR_VAL_QUOTE1>", "<ATTR_VAL_QUOTE2>", "<ATTR_VAL_HASH>", "<ATTR_VAL_DATA>", 
												"<token of kind 45>", "\"//\"", "\"/*\"", "<SINGLE_LINE_COMMENT>", "\"*/\"", 
												"<token of kind 50>", "\"break\"", "\"case\"", "\"catch\"", "\"continue\"", 
												"\"default\"", "\"do\"", "\"else\"", "\"for\"", "\"function\"", 
												"\"if\"", "\"in\"", "\"return\"", "\"switch\"", "\"try\"", 
												"\"var\"", "\"while\"", "\"=\"", "\"(\"", "\")\"", 
												"\"{\"", "\"}\"", "\"[\"", "\"]\"", "\";\"", 
												"\",\"", "\".\"", "\":\"", "<OWS>", "\"+\"", 
												"\"-\"", "\"*\"", "\"/\"", "\"MOD\"", "\"\\\\\"", 
												"\"^\"", "\"NOT\"", "\"AND\"", "\"OR\"", "\"XOR\"", 
												"\"EQV\"", "\"IMP\"", "<IS>", "<ISNOT>", "\"CONTAINS\"", 
												"<NOTCONTAINS>", "<GT>", "<LT>", "<GE>", "<LE>", 
												"\"&\"", "\"\\'\"", "\"\\\"\"", "\"\\'\\'\"", "\"##\"", 
												"\"#\"", "\"\\'\"", "<L1_OTHER>", "\"\\\"\\\"\"", "\"##\"", 
												"\"#\"", "\"\\\"\"", "<L2_OTHER>", "\">\"", "\"/>\"", 
												"\"#\"", "<CFSCRIPTEND>", "<NUMBER_LITERAL>", "<BOOLEAN_LITERAL>", "<IDENTIFIER>", 
												"<LETTER>", "<PART_LETTER>", "\"<!---\"" };
}
