/*
 * Parse-tree node for one operator, whose package-access type field holds one of the integer codes
 * declared here. getType returns the raw code, and getTypeName turns it into a readable label.
 * toString always returns the fixed text "operator", so any printout that relies on toString shows
 * only that word, and getTypeName is needed to tell operators apart. jjtAccept passes the node to
 * the visitor's overload for this class.
 */
package com.alvevel.smith.cfission;

public class ASToperator extends SimpleNode
{
	public static final int NODEOPERATOR = -2;

	/**
	 * Gives the same label for every operator; use getTypeName to see which operator a node is.
	 */
	public String toString()
	{
		return "operator";
	}

	public ASToperator(int id)
	{
		super(id);
	}

	public ASToperator(CFission p, int id)
	{
		super(p, id);
	}

	public static Node jjtCreate(int id)
	{
		return new ASToperator(id);
	}

	public static Node jjtCreate(CFission p, int id)
	{
		return new ASToperator(p, id);
	}

	public Object jjtAccept(CFissionVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	/**
	 * Package access, no setter here; 0 matches none of the codes below, so an unset node reports
	 * "UNKNOWN" from getTypeName.
	 */
	int type = 0;

	/**
	 * Operator codes run from 1 to 24 and are separate from the token kinds in CFissionConstants,
	 * which reuse names such as MINUS, MOD and NOT with different numbers, so the two sets must
	 * not be compared with each other.
	 */
	public static final int ADD = 1;
	public static final int SUBTRACT = 2;
	public static final int CONCAT = 3;
	public static final int MOD = 4;
	public static final int MULTIPLY = 5;
	public static final int DIVIDE = 6;
	public static final int INTDIV = 7;
	public static final int EXP = 8;
	public static final int EQV = 9;
	public static final int IMP = 10;
	public static final int XOR = 11;
	public static final int NOT = 12;
	public static final int MINUS = 13;
	public static final int AND = 14;
	public static final int OR = 15;
	public static final int LT = 16;
	public static final int LTE = 17;
	public static final int GT = 18;
	public static final int GTE = 19;
	public static final int EQ = 20;
	public static final int NEQ = 21;
	public static final int CONTAINS = 22;
	public static final int NOTCONTAINS = 23;
	public static final int CAST = 24;

	/**
	 * Returns the raw code, 0 when unset; compare it against the constants of this class, not
	 * against token kinds.
	 */
	public int getType()
	{
		return this.type;
	}

	public String getTypeName()
	{
		// A new code needs its own case here or it prints as "UNKNOWN".
		switch (this.type)
		{
		case ADD:
			return "ADD";
		case SUBTRACT:
			return "SUBTRACT";
		case CONCAT:
			return "CONCAT";
		case MOD:
			return "MOD";
		case MULTIPLY:
			return "MULTIPLY";
		case DIVIDE:
			return "DIVIDE";
		case INTDIV:
			return "INTDIV";
		case EXP:
			return "EXP";
		case EQV:
			return "EQV";
		case IMP:
			return "IMP";
		case XOR:
			return "XOR";
		case NOT:
			return "NOT";
		case MINUS:
			return "MINUS";
		case AND:
			return "AND";
		case OR:
			return "OR";
		case LT:
			return "LT";
		case LTE:
			return "LTE";
		case GT:
			return "GT";
		case GTE:
			return "GTE";
		case EQ:
			return "EQ";
		case NEQ:
			return "NEQ";
		case CONTAINS:
			return "CONTAINS";
		case NOTCONTAINS:
			return "NOTCONTAINS";
		case CAST:
			return "CAST";
		default:
			return "UNKNOWN";
		}
	}
}
