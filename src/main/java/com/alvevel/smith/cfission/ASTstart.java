/*
 * Parse-tree node with no data of its own, built by the jjtCreate factories and passed to the
 * visitor by jjtAccept.
 */
package com.alvevel.smith.cfission;

public class ASTstart extends SimpleNode
{
	public ASTstart(int id)
	{
		super(id);
	}

	public ASTstart(CFission p, int id)
	{
		super(p, id);
	}

	public static Node jjtCreate(int id)
	{
		return new ASTstart(id);
	}

	public static Node jjtCreate(CFission p, int id)
	{
		return new ASTstart(p, id);
	}

	public Object jjtAccept(CFissionVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
}
