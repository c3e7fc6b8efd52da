/*
 * Declares one visit overload per parse-tree node class, each taking the node plus a caller-chosen
 * data object and returning an Object. The static type of the node argument at the call site fixes
 * which overload runs, so a tree walk reaches the specific overloads only where the calling code
 * passes the concrete node type.
 */
package com.alvevel.smith.cfission;

/**
 * Visitor interface implemented by all CFISSION visitors.
 */
public interface CFissionVisitor
{
  /**
   * SimpleNode.jjtAccept passes this with static type SimpleNode, so this catch-all overload is
   * the one that call selects. An implementation has to handle or dispatch generic nodes here.
   */
  public Object visit(SimpleNode node, Object data);
  public Object visit(ASTstart node, Object data);
  public Object visit(ASTcftag node, Object data);
  public Object visit(ASTpcdata node, Object data);
  public Object visit(ASTcfout node, Object data);
  public Object visit(ASTReturnStatement node, Object data);
  public Object visit(ASTBreakStatement node, Object data);
  public Object visit(ASTContinueStatement node, Object data);
  public Object visit(ASTTryStatement node, Object data);
  public Object visit(ASTcfmlBlock node, Object data);
  public Object visit(ASTCatchBlock node, Object data);
  public Object visit(ASTSwitchStatement node, Object data);
  public Object visit(ASTSwitchCase node, Object data);
  public Object visit(ASTIfStatement node, Object data);
  public Object visit(ASTliteral node, Object data);
  public Object visit(ASTname node, Object data);
  public Object visit(ASTBlock node, Object data);
  public Object visit(ASTFunctionBlock node, Object data);
  public Object visit(ASTStatementBlock node, Object data);
  public Object visit(ASTFunctionDefinition node, Object data);
  public Object visit(ASTFormalParameters node, Object data);
  public Object visit(ASTexpression node, Object data);
  public Object visit(ASTArrayRef node, Object data);
  public Object visit(ASTnameSuffix node, Object data);
  public Object visit(ASTFunctionCall node, Object data);
  public Object visit(ASTArguments node, Object data);
  public Object visit(ASTForStatement node, Object data);
  public Object visit(ASTWhileStatement node, Object data);
  public Object visit(ASTDoStatement node, Object data);
  public Object visit(ASTForInStatement node, Object data);
  public Object visit(ASTVarStatementExpression node, Object data);
  public Object visit(ASToperator node, Object data);
}
