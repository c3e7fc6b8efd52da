/*
 * SimpleNode subtype with no extra fields; jjtCreate builds it with or without a CFission object,
 * and jjtAccept passes it to the visitor and returns whatever the visitor produces.
 */
package com.alvevel.smith.cfission;

public class ASTVarStatementExpression extends SimpleNode {
  public ASTVarStatementExpression(int id) {
    super(id);
  }

  public ASTVarStatementExpression(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTVarStatementExpression(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTVarStatementExpression(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
