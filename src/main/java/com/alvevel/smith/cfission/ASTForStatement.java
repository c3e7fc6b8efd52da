/*
 * Node adding four package-private slots, three ASTexpression values and one body Node, exposed
 * only through getters; jjtCreate and jjtAccept work as in the sibling node classes.
 */
package com.alvevel.smith.cfission;

public class ASTForStatement extends SimpleNode {
  public ASTForStatement(int id) {
    super(id);
  }

  public ASTForStatement(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTForStatement(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTForStatement(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


  /**
   * These fields have no setters, so code in this package assigns them directly, and any slot left
   * unassigned reads back as null.
   */
  ASTexpression initialExpression = null;
  public ASTexpression getInitialExpression(){
    return initialExpression;
  }

  ASTexpression testExpression = null;
  public ASTexpression getTestExpression(){
    return testExpression;
  }

  ASTexpression finalExpression = null;
  public ASTexpression getFinalExpression(){
    return finalExpression;
  }

  Node body = null;
  public Node getBody(){
    return body;
  }


}
