/*
 * Assigns each parse-tree node kind an integer id and a display name, and the id doubles as the
 * index into jjtNodeName. SimpleNode.toString looks names up here, so the ids and the name array
 * must stay in step.
 */
package com.alvevel.smith.cfission;

/**
 * Parser constants for CFission Parser.
 */
public interface CFissionTreeConstants 
{
  /**
   * Ids run contiguously from 0 to 31. A new kind needs the next free id and a name appended at
   * that same position.
   */
  public int JJTSTART = 0;
  public int JJTVOID = 1;
  public int JJTCFTAG = 2;
  public int JJTPCDATA = 3;
  public int JJTCFOUT = 4;
  public int JJTRETURNSTATEMENT = 5;
  public int JJTBREAKSTATEMENT = 6;
  public int JJTCONTINUESTATEMENT = 7;
  public int JJTTRYSTATEMENT = 8;
  public int JJTCFMLBLOCK = 9;
  public int JJTCATCHBLOCK = 10;
  public int JJTSWITCHSTATEMENT = 11;
  public int JJTSWITCHCASE = 12;
  public int JJTIFSTATEMENT = 13;
  public int JJTLITERAL = 14;
  public int JJTNAME = 15;
  public int JJTBLOCK = 16;
  public int JJTFUNCTIONBLOCK = 17;
  public int JJTSTATEMENTBLOCK = 18;
  public int JJTFUNCTIONDEFINITION = 19;
  public int JJTFORMALPARAMETERS = 20;
  public int JJTEXPRESSION = 21;
  public int JJTARRAYREF = 22;
  public int JJTNAMESUFFIX = 23;
  public int JJTFUNCTIONCALL = 24;
  public int JJTARGUMENTS = 25;
  public int JJTFORSTATEMENT = 26;
  public int JJTWHILESTATEMENT = 27;
  public int JJTDOSTATEMENT = 28;
  public int JJTFORINSTATEMENT = 29;
  public int JJTVARSTATEMENTEXPRESSION = 30;
  public int JJTOPERATOR = 31;

  /**
   * Position equals id: jjtNodeName[13] is "IfStatement", matching JJTIFSTATEMENT = 13. The
   * trailing comma is legal in a Java array initializer and adds no element.
   */
  public String[] jjtNodeName = {
    "start",
    "void",
    "cftag",
    "pcdata",
    "cfout",
    "ReturnStatement",
    "BreakStatement",
    "ContinueStatement",
    "TryStatement",
    "cfmlBlock",
    "CatchBlock",
    "SwitchStatement",
    "SwitchCase",
    "IfStatement",
    "literal",
    "name",
    "Block",
    "FunctionBlock",
    "StatementBlock",
    "FunctionDefinition",
    "FormalParameters",
    "expression",
    "ArrayRef",
    "nameSuffix",
    "FunctionCall",
    "Arguments",
    "ForStatement",
    "WhileStatement",
    "DoStatement",
    "ForInStatement",
    "VarStatementExpression",
    "operator",
  };
}
