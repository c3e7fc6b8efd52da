/*
 * Node with an expression slot that same-package code assigns directly, and a cftag flag set
 * through setCftag and read through isCfTag.
 */
package com.alvevel.smith.cfission;

public class ASTSwitchStatement extends SimpleNode {
  Node expression;

  public ASTSwitchStatement(int id) {
    super(id);
  }

  public ASTSwitchStatement(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTSwitchStatement(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTSwitchStatement(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public Node getExpression(){return expression;}

  /**
   * False unless setCftag(true) is called, so isCfTag reports false by default.
   */
  boolean cftag = false;
  public void setCftag(boolean value) {
    cftag = value;
  }

  public boolean isCfTag() {
    return cftag;
  }
}
