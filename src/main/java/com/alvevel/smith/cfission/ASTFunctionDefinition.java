/*
 * Node class with no fields of its own; jjtCreate creates it with or without a CFission object,
 * and jjtAccept hands it to the visitor overload taking this type, returning that result.
 */
package com.alvevel.smith.cfission;

public class ASTFunctionDefinition extends SimpleNode {
  public ASTFunctionDefinition(int id) {
    super(id);
  }

  public ASTFunctionDefinition(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTFunctionDefinition(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTFunctionDefinition(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
