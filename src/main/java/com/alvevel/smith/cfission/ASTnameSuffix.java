/*
 * Parse-tree node that carries a string value, empty until code in the same package sets it, built
 * through the jjtCreate factories and handed to a CFissionVisitor by jjtAccept.
 */
package com.alvevel.smith.cfission;

public class ASTnameSuffix extends SimpleNode
{
	public ASTnameSuffix(int id)
	{
		super(id);
	}

	public ASTnameSuffix(CFission p, int id)
	{
		super(p, id);
	}

	public static Node jjtCreate(int id)
	{
		return new ASTnameSuffix(id);
	}

	public static Node jjtCreate(CFission p, int id)
	{
		return new ASTnameSuffix(p, id);
	}

	public Object jjtAccept(CFissionVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	/**
	 * Starts as "" rather than null, so callers of getValue can use the result without a null
	 * check unless it is later set to null.
	 */
	String value = "";

	public String getValue()
	{
		return this.value;
	}
}
