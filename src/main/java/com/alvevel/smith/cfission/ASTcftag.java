/*
 * Node holding a tag name, a map from attribute names to nodes, and an empty flag; same-package
 * code sets these, and callers read them through typed accessors.
 */
package com.alvevel.smith.cfission;

public class ASTcftag extends SimpleNode {
  public ASTcftag(int id) {
    super(id);
  }

  public ASTcftag(CFission p, int id) {
    super(p, id);
  }


  public static Node jjtCreate(int id) {
      return new ASTcftag(id);
  }
  public static Node jjtCreate(CFission p, int id) {
      return new ASTcftag(p, id);
  }
  /** Accept the visitor. **/
  public Object jjtAccept(CFissionVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }


  private boolean empty = false;

  void setEmpty(){
    empty=true;
  }
  public boolean isEmpty(){
    return empty;
  }

  public boolean hasChildren() {
    return children != null && children.length > 0;
  }

  /**
   * True when the tag has child nodes or was marked by setEmpty; a tag with null children and the
   * flag unset returns false.
   */
  public boolean hasEndTag(){
    return hasChildren() || isEmpty();
  }


  private String tagName;

  public String getTagName(){
    return tagName;
  }
  /**
   * The Token overload lowercases the token text, so CFSET is stored as cfset; the String overload
   * below stores its argument unchanged.
   */
  void setTagName(Token tag){
    tagName=tag.image.toLowerCase();
  }
  void setTagName(String tagName){
    this.tagName=tagName;
  }

  /**
   * Starts as an empty map and can be replaced as a whole by setAttributesMap, after which
   * setAttribute writes into the new map.
   */
  private AttributesMap attributes = new AttributesMap();

  void setAttributesMap(AttributesMap attrs){
    attributes=attrs;
  }

  public AttributesMap getAttributesMap(){
    return attributes;
  }

  public void setAttribute(String name,Node value){
    attributes.put(name,value);
  }

  public Node getAttribute(String name) {
    return (Node) attributes.get(name);
  }

  /**
   * These two casts throw ClassCastException when the stored node is of another type, so callers
   * must know which node kind an attribute holds.
   */
  public ASTliteral getAttrLiteral(String name){
    return (ASTliteral)attributes.get(name);
  }

  public ASTexpression getAttrExpression(String name) {
    return (ASTexpression)attributes.get(name);
  }

  public int getAttributesCount(){
    return attributes.size();
  }

  public boolean hasAttribute(String attrName) {
    return attributes.containsKey(attrName);
  }

  public String toString() {
    return super.toString() + ": " + getTagName();
  }
}
