/*
 * Node carrying a default flag, ordered condition nodes, a value node and a delimiters node, all
 * filled by same-package code; getConditions turns the conditions into an array.
 */
package com.alvevel.smith.cfission;

import java.util.ArrayList;

public class ASTSwitchCase extends SimpleNode {
  public ASTSwitchCase(int id) {
    super(id);
  }

  public ASTSwitchCase(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTSwitchCase(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTSwitchCase(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  boolean _default = false;

  public boolean isDefault() {
    return _default;
  }

  Node[] conditions;
  ArrayList condList = new ArrayList();
  void addCondition(Node n){
    condList.add(n);
  }

  public int getConditionCount(){
    return condList.size();
  }

  /**
   * Builds the array only on the first call and returns that same array afterwards, so every
   * addCondition must come before it; later additions change getConditionCount but not the array.
   */
  public synchronized Node[] getConditions(){
    if (conditions == null){
      conditions = new Node[condList.size()];
      for (int i = 0; i < condList.size(); i++) {
        conditions[i]=(Node)condList.get(i);
      }
    }
    return conditions;
  }

  Node value = null;
  public Node getValue(){
    return value;
  }

  Node delimiters = null;
  public Node getDelimiters(){
    return delimiters;
  }

}
