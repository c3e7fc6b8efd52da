/*
 * Plain node type: jjtCreate builds it with or without a CFission object, and jjtAccept calls the
 * visitor's visit overload for this class and returns its result.
 */
package com.alvevel.smith.cfission;

public class ASTcfout extends SimpleNode {
  public ASTcfout(int id) {
    super(id);
  }

  public ASTcfout(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTcfout(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTcfout(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


}
