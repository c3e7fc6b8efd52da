/*
 * Adds no state of its own to SimpleNode; the two jjtCreate factories differ only in whether a
 * CFission object is passed, and jjtAccept returns the visitor's result.
 */
package com.alvevel.smith.cfission;

public class ASTCatchBlock extends SimpleNode {
  public ASTCatchBlock(int id) {
    super(id);
  }

  public ASTCatchBlock(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTCatchBlock(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTCatchBlock(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
