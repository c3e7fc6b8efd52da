/*
 * Adds nothing to SimpleNode; the jjtCreate factories construct it with or without a CFission
 * object, and jjtAccept dispatches to the visitor's overload for it.
 */
package com.alvevel.smith.cfission;

public class ASTcfmlBlock extends SimpleNode {
  public ASTcfmlBlock(int id) {
    super(id);
  }

  public ASTcfmlBlock(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTcfmlBlock(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTcfmlBlock(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
