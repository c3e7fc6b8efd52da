package com.alvevel.smith.cfission;

public class ASToperator extends SimpleNode
{
	public static final int NODEOPERATOR = -2;

	/**
	 * Gives the same text for every operator; getTypeName gives the specific one.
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
	 * Holds one of the codes below; the default 0 matches none of them, so getTypeName reports
	 * "UNKNOWN".
	 */
	int type = 0;

	/**
	 * Operator codes 1 to 24 are separate from the token kinds in CFissionConstants: here MINUS is
	 * 13, while the token MINUS is 80.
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

	public int getType()
	{
		return this.type;
	}

	public String getTypeName()
	{
		// The cases repeat the constants' values, so a new code needs its own case here or it
		// prints as "UNKNOWN".
		switch (this.type)
		{
		case 1:
			return "ADD";
		case 2:
			return "SUBTRACT";
		case 3:
			return "CONCAT";
		case 4:
			return "MOD";
		case 5:
			return "MULTIPLY";
		case 6:
			return "DIVIDE";
		case 7:
			return "INTDIV";
		case 8:
			return "EXP";
		case 9:
			return "EQV";
		case 10:
			return "IMP";
		case 11:
			return "XOR";
		case 12:
			return "NOT";
		case 13:
			return "MINUS";
		case 14:
			return "AND";
		case 15:
			return "OR";
		case 16:
			return "LT";
		case 17:
			return "LTE";
		case 18:
			return "GT";
		case 19:
			return "GTE";
		case 20:
			return "EQ";
		case 21:
			return "NEQ";
		case 22:
			return "CONTAINS";
		case 23:
			return "NOTCONTAINS";
		case 24:
			return "CAST";
		default:
			return "UNKNOWN";
		}
	}
}
