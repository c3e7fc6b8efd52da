package com.alvevel.smith.cfission;

/**
 * All nodes of the CFission parse tree implement this interface. Hand-written: JJTree's own Node
 * (jjtGetChild, jjtGetNumChildren, getId) does not fit SimpleNode.
 */
public interface Node 
{
  /** Called after the node has been made current. */
  public void jjtOpen();

  /** Called after all the child nodes have been added. */
  public void jjtClose();

  public void jjtSetParent(Node n);

  public Node jjtGetParent();

  /** Adds n as child i; children arrive highest index first. */
  public void jjtAddChild(Node n, int i);

  public Node getChild(int i);

  public int getChildrenCount();

  public Object jjtAccept(CFissionVisitor visitor, Object data);

  /** Line of the node's first token, or -1 if unknown. */
  public int getBeginLine();

  /** Column of the node's first token, or -1 if unknown. */
  public int getBeginColumn();
}
