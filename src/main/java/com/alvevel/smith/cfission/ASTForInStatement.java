/*
 * Plain SimpleNode subtype whose jjtCreate factories build it with or without a CFission object
 * and whose jjtAccept selects the visitor's visit overload for this exact type.
 */
package com.alvevel.smith.cfission;

public class ASTForInStatement extends SimpleNode {
  public ASTForInStatement(int id) {
    super(id);
  }

  public ASTForInStatement(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTForInStatement(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTForInStatement(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
