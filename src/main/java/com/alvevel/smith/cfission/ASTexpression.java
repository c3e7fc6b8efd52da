/*
 * Expression node tagged with an int kind, ASSIGNMENT, GROUP or SINGLE, which getTypeName and
 * getTypeAltName map to labels; toString is built on the alternate label.
 */
package com.alvevel.smith.cfission;

public class ASTexpression extends SimpleNode {

  public String toString() {
    return "expression " + getTypeAltName();
  }



  public ASTexpression(int id) {
    super(id);
  }

  public ASTexpression(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTexpression(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTexpression(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  /**
   * Starts at 0, which matches no constant, so both name methods return UNKNOWN until setType is
   * called, as they do for any other unlisted value.
   */
  int type = 0;
  void setType(int value){
    type=value;
  }
  public int getType(){
    return type;
  }
  public static final int ASSIGNMENT = 1;
  public static final int GROUP = 2;
  public static final int SINGLE = 3;

  public String getTypeName(){
    switch (type) {
      case ASSIGNMENT: return "ASSIGNMENT";
      case GROUP: return "GROUP";
      case SINGLE: return "SINGLE";
      default: return "UNKNOWN";
    }
  }

  /**
   * For example, GROUP gives "()", so toString prints "expression ()".
   */
  public String getTypeAltName(){
    switch (type) {
      case ASSIGNMENT: return  "=";
      case GROUP: return "()";
      case SINGLE: return "single";
      default: return "UNKNOWN";
    }
  }



}
