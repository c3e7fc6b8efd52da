/*
 * Holds the parser-side state and lookahead checks that a concrete parser subclass builds on by
 * supplying peekNode, popNode and getToken. Each opened node records its start token and is pushed
 * on openNodes; when an end tag arrives, matchEndToStartTag searches the node stack downward for a
 * childless start tag of the same name and moves every node above it into that tag. Counters track
 * the nesting depth of OUTPUT/MAIL, FUNCTION, LOOP, SWITCH and QUERY tags and of script blocks and
 * script functions; each start call needs a later end call, and checkAllCounters fails if a tag
 * counter is left open. The is... predicates combine these depths with lookahead on the next one
 * or two tokens.
 */
package com.alvevel.smith.cfission;

import java.util.Stack;

public abstract  class CFissionBase
  implements CFissionConstants, CFissionTreeConstants
{
  /**
   * Nodes are pushed here by openNodeScope; in this class the stack is read only to name the top
   * node's start token in a nesting error.
   */
  Stack openNodes = new Stack();
  /**
   * Name token of the last tag accepted by isTagStart or isTag; it keeps its old value when those
   * checks fail.
   */
  protected Token lastTagStart = null;
  /**
   * Defaults to false, so every tag name passes isValidTagName until setCheckTagNames(true) is
   * called.
   */
  protected boolean checkTagNames = false;  

  /**
   * Known tag names, compared without regard to case, so the mixed-case "NTauthenticate" also
   * matches "ntauthenticate".
   */
  private static String[] cftags = { "abort", "applet", "application", "argument", "associate", 
		  							"authenticate", "break", "cache", "calendar", "case", 
		  							"catch", "chart", "chartdata", "chartseries", "col", 
		  							"collection", "component", "content", "cookie", "defaultcase", 
		  							"directory", "document", "documentitem", "documentsection", "dump", 
		  							"else", "elseif", "error", "execute", "exit", 
		  							"file", "flush", "form", "formgroup", "formitem", 
		  							"ftp", "function", "graph", "graphdata", "grid", 
		  							"gridcolumn", "gridrow", "gridupdate", "header", "htmlhead", 
		  							"http", "httpparam", "if", "impersonate", "import", 
		  							"include", "index", "input", "insert", "invoke", 
		  							"invokeargument", "ldap", "location", "lock", "log", 
		  							"login", "loginuser", "logout", "loop", "mail", 
		  							"mailparam", "mailpart", "module", "NTauthenticate", "object", 
		  							"objectcache", "output", "param", "pop", "processingdirective", 
		  							"procparam", "procresult", "property", "query", "queryparam", 
		  							"registry", "report", "reportparam", "rethrow", "return", 
		  							"savecontent", "schedule", "script", "search", "select", 
		  							"servlet", "servletparam", "set", "setting", "silent", 
		  							"slider", "storedproc", "switch", "table", "textarea", 
		  							"textinput", "throw", "timer", "trace", "transaction", 
		  							"tree", "treeitem", "try", "update", "wddx", 
		  							"xml", "continue" };

	/**
	 * Nesting depths: markStart raises one and markEnd lowers it; a value above 0 means the parser
	 * is inside that kind of tag.
	 */
	private int outputCount = 0;
	private int functionCount = 0;
	private int loopCount = 0;
	private int switchCount = 0;
	private int queryCount = 0;

	/**
	 * Depths of script blocks and of functions inside them, kept apart from the tag counters and
	 * not checked by checkAllCounters.
	 */
	private int scriptCount = 0;
	private int scriptFnCount = 0;

  /**
   * Supplied by the subclass: node stack access by offset from the top, and token lookahead where
   * 0 is the current token and 1 the next one.
   */
  abstract Node peekNode(int offset);
  
  abstract Node popNode(boolean allowEmpty);

  abstract Token getToken(int i);

  /**
   * The start token is the current token at the moment the scope opens, not the next one in the
   * lookahead.
   */
  void openNodeScope(Node n)
  {
    ((SimpleNode)n).setStartToken(getToken(0));
    this.openNodes.push(n);
  }

  void closeNodeScope(Node n) {
    ((SimpleNode)n).setEndToken(getToken(0));
  }

  // Finds the open start tag matching the end tag and moves the nodes above it into it as children.
  void matchEndToStartTag(Token endTag) throws ParseException {

	  Node n;
	  // Distance from the top of the node stack; 0 means the matching start tag is the top node
	  // itself.
	  int nodeOffset = 0;
	  
	  try {
		    
		  while (true)
		    {
		      // A match must be an ASTcftag with no children yet, not flagged empty, and with the
		      // end tag's name regardless of case; start tags already closed have children and are
		      // skipped.
		      n = peekNode(nodeOffset);
		      if (n.getChildrenCount() == 0 && n.getClass() == ASTcftag.class && !((ASTcftag)n).isEmpty() && ((ASTcftag)n).getTagName().equalsIgnoreCase(endTag.image))
		        break;
		      nodeOffset++;
		      if (nodeOffset <= 0) break;    
		    }
		  // A match at the top means nothing lies between start and end, so the tag is flagged
		  // through setEmpty and gets no children.
		  if (nodeOffset == 0) {
			  ((ASTcftag)n).setEmpty();
			  return;
		  }
		
		  // Children are filled from the highest index down: with offset 2, the top node goes to
		  // index 1 and the next to index 0, so the children keep their source order.
		  while (nodeOffset-- > 0)
		  {
		      try {
		        Node c = popNode(true);
		        c.jjtSetParent(n);
		        n.jjtAddChild(c, nodeOffset);    
		      } catch (Exception e) {
		        // Any failure while popping or attaching is reported as a nesting error naming the
		        // matched tag's start token and the start token of the top of openNodes.
		        throw new ParseException("Invalid end tag nesting for " + 
		        		((SimpleNode)n).getStartToken() + " and " + ((SimpleNode)openNodes.peek()).getStartToken());
		      }
		  }
		  
		  return;
		  
	  } catch (ArrayIndexOutOfBoundsException e) {
		  // Reached when the downward search runs past the bottom of the node stack and peekNode
		  // throws ArrayIndexOutOfBoundsException, meaning no open start tag has this name.
		  throw new ParseException("Unmatched end tag for: '" + endTag.toString().toUpperCase() + "'");
	  }
      
  }
  
  public void setCheckTagNames(boolean value) {
	  this.checkTagNames = value;
  }
  public boolean isCheckTagNames() {
	  return this.checkTagNames;
  }
  /**
   * With checking on, a name is accepted if it starts with "x_" or "_" in any case, such as
   * "X_custom", or equals a listed tag in any case; anything else is rejected.
   */
  public boolean isValidTagName(String tagName) {
	  if (!this.checkTagNames) {
		  return true;
	  }  
	  if (tagName.regionMatches(true, 0, "x_", 0, 2)) {
		  return true;
	  }
	  if (tagName.regionMatches(true, 0, "_", 0, 1)) {
		  return true;
	  }  
	  for (int i = 0; i < cftags.length; i++)
		  if (tagName.equalsIgnoreCase(cftags[i]))
			  return true;
	  return false;
  }
  
  
  /**
   * Looks two tokens ahead: a start-tag opener followed by a tag name that passes isValidTagName;
   * only on success is lastTagStart set to that name token.
   */
  protected boolean isTagStart()
  {    
	final int firstTag = getToken(1).kind;
    if (firstTag == CFTAGSTART) {
      final Token t2 = getToken(2);	      
      if (t2.kind == TAG_NAME && isValidTagName(t2.image)){
    	  this.lastTagStart = t2;
    	  return true;
      }
    }
    return false;
  }

  /**
   * Same lookahead as isTagStart but for an end-tag opener, and it leaves lastTagStart unchanged.
   */
  protected boolean isTagEnd()
  {
    if (getToken(1).kind == CFTAGEND) {
      Token t2 = getToken(2);
      if (t2.kind == TAG_NAME && isValidTagName(t2.image))
        return true;
    }
    return false;
  }

  /**
   * Matches either a start or an end opener followed by the given token kind, such as TAG_IF, and
   * records the name token in lastTagStart in both cases.
   */
  protected boolean isTag(int tokenID)
  {
    int tagType = getToken(1).kind;
    if ((tagType == CFTAGSTART) || (tagType == CFTAGEND)) {
      Token name = getToken(2);
      if (name.kind == tokenID) {
    	this.lastTagStart = name;
        return true;
      }
    }
    return false;
  }

  /**
   * Pure lookahead on the next one or two token kinds; nothing is consumed.
   */
  protected boolean matchNextTokens(int t1) {
    return getToken(1).kind == t1;
  }

  protected boolean matchNextTokens(int t1, int t2) {
    return (getToken(1).kind == t1) && (getToken(2).kind == t2);
  }

  /**
   * Case-insensitive test of the token image against "CONDITION".
   */
  public boolean isCondition(Token t) {
    return t.image.equalsIgnoreCase("CONDITION");
  }
  
  /**
   * Only OUTPUT (and MAIL, whose body is output too), FUNCTION, LOOP, SWITCH and QUERY are counted;
   * other names are ignored.
   */
  protected void markStart(Token t)
  {
    final String tag = t.image;
    // MAIL shares the OUTPUT counter, so a MAIL nested in OUTPUT gives depth 2 and needs two
    // closing tags of either name to return to 0.
    if (tag.equalsIgnoreCase("OUTPUT") || tag.equalsIgnoreCase("MAIL"))
    	this.outputCount += 1;
    else
    	if (tag.equalsIgnoreCase("FUNCTION"))
    		this.functionCount += 1;
    	else
    		if (tag.equalsIgnoreCase("LOOP"))
    			this.loopCount += 1;
    		else
    			if (tag.equalsIgnoreCase("SWITCH"))
    				this.switchCount += 1;
    			else
    				if (tag.equalsIgnoreCase("QUERY"))
    					this.queryCount += 1;
  }

  /**
   * Lowers the counter that markStart raised for the same name; going below 0 means an end tag
   * appeared without its start and fails at once. Other names leave all counters unchanged.
   */
  protected void markEnd(Token t) throws ParseException
  {
    final String tag = t.image;
    if (tag.equalsIgnoreCase("OUTPUT") || tag.equalsIgnoreCase("MAIL")) {
    	this.outputCount -= 1;
    	if (this.outputCount < 0)
    		throw new ParseException("OUTPUT tag mismatched!");
    } else
    	if (tag.equalsIgnoreCase("FUNCTION")) {
    		this.functionCount -= 1;
    		if (this.functionCount < 0)
    			throw new ParseException("FUNCTION tag mismatched!");
    	} else
    		if (tag.equalsIgnoreCase("LOOP")) {
    			this.loopCount -= 1;
    			if (this.loopCount < 0)
    				throw new ParseException("LOOP tag mismatched!");
    		} else
    			if (tag.equalsIgnoreCase("SWITCH")) {
    				this.switchCount -= 1;
    				if (this.switchCount < 0)
    					throw new ParseException("SWITCH tag mismatched!");
    			} else
    				if (tag.equalsIgnoreCase("QUERY")) {
    					this.queryCount -= 1;
    					if (this.queryCount < 0)
    						throw new ParseException("QUERY tag mismatched!");
    				}
  }
  
  protected boolean isInOutputTag()
  {
    return this.outputCount > 0;
  }

  /**
   * Inside an OUTPUT, MAIL or QUERY tag.
   */
  protected boolean isOutputFriendlyTag()
  {
    return (this.outputCount > 0) || (this.queryCount > 0);
  }

  protected boolean isInFunctionTag()
  {
    return this.functionCount > 0;
  }

  protected boolean isInLoopTag()
  {
    return this.loopCount > 0;
  }

  protected boolean isInSwitchTag()
  {
    return this.switchCount > 0;
  }

  /**
   * Checked in the fixed order OUTPUT, FUNCTION, LOOP, SWITCH, QUERY, so only the first unclosed
   * kind is reported; script depths are not checked here.
   */
  protected void checkAllCounters() throws ParseException {
    if (this.outputCount > 0)
      throw new ParseException("OUTPUT tag not closed!");
    if (this.functionCount > 0)
      throw new ParseException("FUNCTION tag not closed!");
    if (this.loopCount > 0)
      throw new ParseException("LOOP tag not closed!");
    if (this.switchCount > 0)
      throw new ParseException("SWITCH tag not closed!");
    if (this.queryCount > 0)
      throw new ParseException("QUERY tag not closed!");
  }

  /**
   * True inside any LOOP or SWITCH, at any depth.
   */
  protected boolean isBreakFriendlyTag()
  {
    return (this.loopCount > 0) || (this.switchCount > 0);
  }

  /**
   * Script depth can go above 1; markScriptEnd lowers it and fails below 0.
   */
  protected void markScriptStart() {
    this.scriptCount += 1;
  }

  protected void markScriptEnd() throws ParseException {
    this.scriptCount -= 1;
    if (this.scriptCount < 0)
      throw new ParseException("SCRIPT tag mismatched!");
  }

  protected boolean isInScriptTag() {
    return this.scriptCount > 0;
  }

  protected boolean isOutOfScriptTag() {
    return this.scriptCount == 0;
  }

  /**
   * A script function may only start while at least one script block is open; otherwise the parse
   * fails before the function counter changes.
   */
  protected void markScriptFnStart() throws ParseException {
    if (isOutOfScriptTag())
      throw new ParseException("Functions are not allowed outside of SCRIPT tag.");    
    this.scriptFnCount += 1;
  }

  protected void markScriptFnEnd() throws ParseException {
    this.scriptFnCount -= 1;
    if (this.scriptFnCount < 0)
      throw new ParseException("SCRIPT FUNCTION mismatched!");
  }

  /**
   * True only inside a script function and when the next token is the RETURN keyword kind; outside
   * a function it is false even if RETURN follows.
   */
  public boolean isScriptFnReturn() {
    if (this.scriptFnCount <= 0) return false;
    return matchNextTokens(RETURN);
  }

  /**
   * Same test for the VAR keyword, limited to script functions.
   */
  public boolean isScriptFnVar() {
    if (this.scriptFnCount <= 0) return false;
    return matchNextTokens(VAR);
  }

  /**
   * Unlike isScriptFnVar, this ignores the function depth and checks only that VAR comes next.
   */
  public boolean isLocalVar() {
    return matchNextTokens(VAR);
  }
}
