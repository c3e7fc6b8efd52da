/*
 * Base parse-tree node that holds a kind id, a parent link, an index-addressed child array and the
 * tokens that bound the node. The tree-building stack attaches children through jjtSetParent and
 * jjtAddChild, and visitors enter through jjtAccept and childrenAccept. dump walks the tree
 * depth-first and writes one line per node, choosing the format by the node's concrete class and
 * tagging it with its depth and, when a begin token is set, its source position.
 */
package com.alvevel.smith.cfission;

/**
 * SimpleNode implements the basic form of a node in the CFission
 * parse tree.
 */
public class SimpleNode implements Node 
{
  protected Node parent;
  /**
   * Sized to the highest index added plus one. It stays null until the first child arrives, and
   * unfilled slots remain null.
   */
  protected Node[] children;
  protected int id;
  /**
   * Left null when the single-argument constructor is used.
   */
  protected CFission parser;

  public SimpleNode(int id_) 
  {
    id = id_;
  }

  public SimpleNode(CFission parser_, int id_) 
  {
    this(id_);
    parser = parser_;
  }

  public static Node jjtCreate(int id) 
  {
    return new SimpleNode(id);
  }

  public static Node jjtCreate(CFission parser, int id) 
  {
    return new SimpleNode(parser, id);
  }

  public void jjtOpen() 
  {
  }

  public void jjtClose() 
  {
  }

  public void jjtSetParent(Node n) 
  { 
    parent = n; 
  }

  public Node jjtGetParent() 
  { 
    return parent; 
  }

  /**
   * JJTCFissionState adds children from the highest index down, so the first call already
   * allocates the full array: three children arrive as i=2, 1, 0 and one array of length 3 is
   * made. Adding at a higher index later grows the array by copying into one of length i+1.
   */
  public void jjtAddChild(Node n, int i) 
  {
    if (children == null) 
    {
      children = new Node[i + 1];
    } 
    else if (i >= children.length) 
    {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node getChild(int i) 
  {
    return children[i];
  }

  /**
   * Reports the array length, which counts any null slots left by skipped indices.
   */
  public int getChildrenCount() 
  {
    return (children == null) ? 0 : children.length;
  }

  /**
   * this has static type SimpleNode here, so visitor.visit(SimpleNode, Object) is the overload
   * chosen.
   */
  public Object jjtAccept(CFissionVisitor visitor, Object data) 
  {
    return visitor.visit(this, data);
  }

  /**
   * Results returned by the children's visits are discarded; the caller's data object is returned
   * unchanged.
   */
  public Object childrenAccept(CFissionVisitor visitor, Object data) 
  {
    if (children != null) 
    {
      for (int i = 0; i < children.length; ++i) 
      {
        children[i].jjtAccept(visitor, data);
      }
    }
    return data;
  }

  /* 
   * You can override these two methods in subclasses of SimpleNode to
   * customize the way the node appears when the tree is dumped.  If
   * your output uses more than one line you should override
   * toString(String), otherwise overriding toString() is probably all
   * you need to do.
   */

  public String toString() 
  { 
    // id must lie within 0..31, the range of jjtNodeName; any other id throws
    // ArrayIndexOutOfBoundsException.
    return CFissionTreeConstants.jjtNodeName[id]; 
  }

  public String toString(String prefix)
  {
    return prefix + toString(); 
  }

  /* This method is used in debugging.  It returns the tree below
   * this node as text.
   */
  public StringBuffer dump() 
  {
    StringBuffer sb = new StringBuffer(1024);
    dump(sb, 0);
    return sb;
  }
 
  private static StringBuffer appendLine(StringBuffer sb, int deep, String toAppend, int line, int column)
  {

    for (int i = 0; i < deep; i++)
    {
      sb.append("  ");
    }
    sb.append('<').append(deep);
    if (line != -1)
    {
      sb.append(':').append(line);
      if (column != -1)
      {
        sb.append(',').append(column);
      }
    }
    sb.append("> ");
    sb.append(toAppend);
    sb.append("\r\n");
    return sb;
  }
  
  /**
   * Writes text with no indentation or depth prefix, as used for the attribute map under a tag.
   */
  private static StringBuffer appendLine(StringBuffer sb, String toAppend)
  {
    sb.append(toAppend);
    sb.append("\r\n");
    return sb;
  }
  
  /**
   * The first matching instanceof branch picks the format, so a class tested earlier wins over any
   * later test it would also satisfy, and unmatched kinds print " ?" plus the node name. Every
   * child must be a non-null SimpleNode, since each is cast and recursed into at depth+1.
   */
  protected void dump(StringBuffer sb, int deep)
  {
    if (this instanceof ASTstart) 
    {
      appendLine(sb, deep, " start!", getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTpcdata) 
    {
      final ASTpcdata node = (ASTpcdata)this;
      appendLine(sb, deep, node.toString() + ": " + node.getShortValue(), getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTcftag) 
    {
      final ASTcftag node = (ASTcftag)this;
      // Flags append in fixed order e, c, t. For example, an empty tag cfset with two attributes
      // and no children or end tag yields "@cfset<e> attrs:2".
      String data = "@" + node.getTagName() + "<";
      if (node.isEmpty())
      {
        data += "e";
      }
      if (node.hasChildren())
      {
        data += "c";
      }
      if (node.hasEndTag())
      {
        data += "t";
      }
      if (node.getAttributesCount() != 0)
      {
        data += "> attrs:" + node.getAttributesCount();
      }
      else
      {
        data += ">";
      }
      appendLine(sb, deep, data, getBeginLine(), getBeginColumn());
      if (node.getAttributesCount() != 0)
      {
        appendLine(sb, node.getAttributesMap().toString() + "\r\n---");
      }
    }
    else if (this instanceof ASTliteral) 
    {
      final ASTliteral node = (ASTliteral)this;
      appendLine(sb, deep, node.toString(), getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASToperator) 
    {
      final ASToperator node = (ASToperator)this;
      appendLine(sb, deep, node.getTypeName(), getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTnameSuffix) 
    {
      final ASTnameSuffix node = (ASTnameSuffix)this;
      appendLine(sb, deep, node.toString() + ": " + node.getValue(), getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTname) 
    {
      final ASTname node = (ASTname)this;
      appendLine(sb, deep, node.toString() + ": " + node.getValue(), getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTexpression) 
    {
      final ASTexpression node = (ASTexpression)this;
      appendLine(sb, deep, node.toString(), getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTForStatement) 
    {
      final ASTForStatement node = (ASTForStatement)this;
      String result = "for i:" + node.getInitialExpression(); 
      result += " t:" + node.getTestExpression(); 
      result += " f:" + node.getFinalExpression(); 
      appendLine(sb, deep, result, getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTSwitchStatement) 
    {
      final ASTSwitchStatement node = (ASTSwitchStatement)this;
      String result;
      if (node.isCfTag())
      {
        result = "switch <" + node.getExpression() + ">";
      }
      else 
      {
        result = "switch (" + node.getExpression() + ")";
      }
      appendLine(sb, deep, result, getBeginLine(), getBeginColumn());
    }
    else if (this instanceof ASTSwitchCase) 
    {
      final ASTSwitchCase node = (ASTSwitchCase)this;
      String result = "case ";
      if (node.isDefault())
      {
        // Prefixing yields "defaultcase " for the default branch.
        result = "default" + result;
      }
      else
      {
        final Node exp = node.getValue();
        // A case without a single value is summarised by its number of conditions instead.
        if (exp == null)
        {
          final Node[] ec = node.getConditions();
          result += ec.length + " conds";
        }
        else
        {
          result += exp.toString();
          if (node.getDelimiters() != null)
          {
            result += " d:" + node.getDelimiters();
          }
        }
      }
      appendLine(sb, deep, result, getBeginLine(), getBeginColumn());
    }
    else 
    {
      appendLine(sb, deep, " ?" + this.toString(), getBeginLine(), getBeginColumn());
    }
    int totalChildren = getChildrenCount();
    deep++;
    if (totalChildren > 0) 
    {
      for (int i = 0; i < totalChildren; i++) 
      {
        final SimpleNode childNode = (SimpleNode)getChild(i);
        childNode.dump(sb, deep);
      }
    }
  }

    /** Start token. */
  protected Token startToken = null;
  public void setStartToken(Token t)
  {
    startToken = t;
  }
  
  public Token getStartToken()
  {
    return startToken;
  }

  /** End token: the node's last token. */
  protected Token endToken = null;
  public void setEndToken(Token t)
  {
    endToken = t;
  }
  
  public void removeChildren()
  {
    children = null;
  }
  
  public void removeFirstChild()
  {
    removeFirstChildren(1);
  }
  
  /**
   * Keeps the tail in a fresh array: five children with howMany 2 leave a length-3 array holding
   * former indices 2 to 4. Removing exactly all children sets the array to null so
   * getChildrenCount returns 0. Removed nodes keep their parent link.
   */
  public void removeFirstChildren(int howMany)
  {
    if (children == null)
    {
      throw new IndexOutOfBoundsException("Unable to remove " + howMany + " children from empty list.");
    }
    if (howMany > children.length)
    {
      throw new IndexOutOfBoundsException("Unable to remove " + howMany + " children from total of " + children.length);
    }
    if (howMany == children.length)
    {
      removeChildren();
      return;
    }
    Node[] c = new Node[children.length - howMany];
    System.arraycopy(children, howMany, c, 0, children.length - howMany);
    children = c;
  }
  
  /** The first token in the node; may be null. */
  Token beginToken;
  
  public void setBeginToken(Token t)
  {
    beginToken = t;
  }
  
  public Token getBeginToken()
  {
    return beginToken;
  }
  
  /** Return the line number of the begin token..
   * @return the line number of the first token for this node, or -1 if the
   * node has no tokens.. 
   */
  public int getBeginLine()
  {
    // Returns -1 when there is no begin token, which makes appendLine omit the position from dump
    // output.
    if (beginToken != null)
    {
      return beginToken.beginLine;
    }
    return -1;
  }
  
  public int getBeginColumn()
  { 
    if (beginToken != null)
    {
      return beginToken.beginColumn;
    }
    return -1;
  }
}
