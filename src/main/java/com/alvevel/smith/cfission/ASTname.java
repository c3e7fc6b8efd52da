/*
 * Parse-tree node that holds a string value, empty until code in the same package sets it; the
 * static jjtCreate factories build it and jjtAccept dispatches it to the matching visitor method.
 */
package com.alvevel.smith.cfission;

public class ASTname extends SimpleNode
{
	public ASTname(int id)
	{
		super(id);
	}

	public ASTname(CFission p, int id)
	{
		super(p, id);
	}

	public static Node jjtCreate(int id)
	{
		return new ASTname(id);
	}

	public static Node jjtCreate(CFission p, int id)
	{
		return new ASTname(p, id);
	}

	public Object jjtAccept(CFissionVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	/**
	 * Package access with no setter here, so only classes in this package can change it; getValue
	 * returns "" until then, never null unless set so.
	 */
	String value = "";

	public String getValue()
	{
		return this.value;
	}
}
