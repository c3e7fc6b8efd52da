/*
 * Literal node holding an ordered list of parts, strings and ASTexpression nodes, plus an int
 * kind; same-package code appends parts through the add helpers, and toString renders them.
 */
package com.alvevel.smith.cfission;

import java.util.ArrayList;
import java.util.List;

public class ASTliteral extends SimpleNode {
  public ASTliteral(int id) {
    super(id);
  }

  public ASTliteral(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTliteral(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTliteral(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  ArrayList values = new ArrayList();

  void add(Object value){
    values.add(value);
  }

  /**
   * Flushes the buffer as one string part and clears it for reuse; an empty buffer adds nothing,
   * so no empty strings enter the list.
   */
  void addString(StringBuffer sb){
    if (sb.length() == 0)return;
    add(sb.toString());
    sb.setLength(0);
  }

  /**
   * Flushes pending text first so parts keep the order they were given: text "a" followed by
   * expression E yields parts ["a", E].
   */
  void addStringAndExpression(StringBuffer sb, ASTexpression expression){
    if (sb.length() != 0)addString(sb);
    add(expression);
  }

  /**
   * Returns the field itself, not a copy, so changes made through this list alter the node.
   */
  public List getValueList() {
    return values;
  }

  public int getValueListSize(){
    return values.size();
  }

  public Object getValue(int index){
    return values.get(index);
  }

  /**
   * Joins each part's toString with commas inside brackets, then appends every expression's dump
   * on a new line, trimming the final two characters of each dump.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    StringBuffer coda = new StringBuffer();
    result.append(getTypeName()).append(" literal: [");
    for (int i = 0; i < values.size(); i++) {
      Object node = values.get(i);
      result.append(node.toString());
      if (i<values.size()-1)result.append(',');
      if (node instanceof ASTexpression){
        coda.append("\r\n");
        coda.append(((ASTexpression)node).dump());
        coda.setLength(coda.length()-2);
      }
    }
    result.append(']');
    if (coda.length() != 0)result.append(coda);
    return result.toString();
  }


  public static final int NUMBER = 1;
  public static final int ATTR_VALUE = 2;
  public static final int BOOLEAN = 3;
  public static final int STRING = 4;


  /**
   * 0 matches no constant, so getTypeName returns "n/a" until setType is called.
   */
  int type = 0;
  void setType(int value){
    type=value;
  }
  public int getType(){
    return type;
  }

  public String getTypeName(){
    switch (type) {
      case NUMBER: return "Number";
      case ATTR_VALUE: return "Attrval";
      case BOOLEAN: return "Boolean";
      case STRING: return "String";
      default: return "n/a";
    }
  }

}
