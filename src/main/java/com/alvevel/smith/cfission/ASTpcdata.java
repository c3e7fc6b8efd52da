/*
 * Parse-tree node holding a run of text as a string. A StringBuffer can be moved into it with
 * setValue, which also empties the buffer for reuse, and getShortValue gives a short escaped
 * preview for debug output.
 */
package com.alvevel.smith.cfission;

public class ASTpcdata extends SimpleNode
{
	/**
	 * Null until one of the setValue methods runs; getShortValue prints "[null]" in that case.
	 */
	String value;

	public ASTpcdata(int id)
	{
		super(id);
	}

	public ASTpcdata(CFission p, int id)
	{
		super(p, id);
	}

	public static Node jjtCreate(int id)
	{
		return new ASTpcdata(id);
	}

	public static Node jjtCreate(CFission p, int id)
	{
		return new ASTpcdata(p, id);
	}

	public Object jjtAccept(CFissionVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	public String getValue()
	{
		return this.value;
	}

	void setValue(String data)
	{	
		this.value = data;	
	}

	/**
	 * Copies the buffer's text and then empties it, so the caller can go on collecting the next
	 * run of text in the same buffer; the stored string is unaffected by the reset.
	 */
	void setValue(StringBuffer data)
	{
		this.value = data.toString();
		data.setLength(0);
	}

	/**
	 * Example: value "a\tb" gives "len=3 <a\9b>", since the tab (code 9) is written as a backslash
	 * plus its upper-case hex code; the reported length is that of the full value, even when the
	 * preview shows only its first 10 characters plus "...".
	 */
	public String getShortValue()
	{
		if (this.value == null)
			return "[null]";
		final int len = this.value.length();
		String shortVal = this.value;
		if (len > 10)
			shortVal = shortVal.substring(0, 10) + "...";
		final char[] tmp = shortVal.toCharArray();
		final StringBuffer sb = new StringBuffer(50);
		for (int i = 0; i < tmp.length; i++)
		{
			final char c = tmp[i];
			// A literal backslash is doubled so it cannot be confused with the hex escapes below;
			// characters from 33 to 255 stay as they are, while space (written as \20), control
			// characters and anything above 255 become hex escapes.
			if (c == '\\')
				sb.append("\\\\");
			else
				if ((c > 32) && (c < 256))
					sb.append(tmp[i]);
				else
					sb.append("\\").append(Integer.toHexString(c).toUpperCase());
		}
		shortVal = "len=" + len + " <" + sb.toString() + ">";
		return shortVal;
	}
}
