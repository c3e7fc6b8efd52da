/*
 * Adds no state to SimpleNode; its jjtCreate factories build it with or without a CFission object,
 * and jjtAccept lets the visitor pick the overload written for this class.
 */
package com.alvevel.smith.cfission;

public class ASTStatementBlock extends SimpleNode {
  public ASTStatementBlock(int id) {
    super(id);
  }

  public ASTStatementBlock(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTStatementBlock(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTStatementBlock(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
