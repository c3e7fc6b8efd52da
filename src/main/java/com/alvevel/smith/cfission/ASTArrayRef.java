/*
 * Node type adding nothing to SimpleNode; jjtCreate builds it with or without a CFission object,
 * and jjtAccept passes it to the visitor's overload for this class.
 */
package com.alvevel.smith.cfission;

public class ASTArrayRef extends SimpleNode {
  public ASTArrayRef(int id) {
    super(id);
  }

  public ASTArrayRef(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTArrayRef(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTArrayRef(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
