/*
 * SimpleNode subtype with no extra state: the jjtCreate factories construct it with or without a
 * CFission object, and jjtAccept forwards to the visitor and returns its result.
 */
package com.alvevel.smith.cfission;

public class ASTFunctionCall extends SimpleNode {
  public ASTFunctionCall(int id) {
    super(id);
  }

  public ASTFunctionCall(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTFunctionCall(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTFunctionCall(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
