/*
 * HashMap of tag attributes whose keys are always upper-cased when stored and looked up through
 * the name-based methods, so attribute names match without regard to case. The two-argument get
 * reads one entry of an ASTliteral value by index. toString writes every entry as NAME=value,
 * expanding node values other than literals with their dump output.
 */
package com.alvevel.smith.cfission;

import java.util.HashMap;
import java.util.Iterator;

public class AttributesMap extends HashMap
{
	static final long serialVersionUID = -7324322763532738848L;

	/**
	 * Keys are the upper-cased token image, so "name" and "NAME" overwrite each other and the
	 * later put wins.
	 */
	void put(Token token, Object value)
	{
		super.put(token.image.toUpperCase(), value);
	}

	void put(String name, Object value)
	{
		super.put(name.toUpperCase(), value);
	}

	public Object get(String name)
	{
		return super.get(name.toUpperCase());
	}

	/**
	 * Only ASTliteral values can be indexed; the index is handed to ASTliteral.getValue and any
	 * other value type raises IllegalArgumentException.
	 */
	public Object get(String name, int index)
	{
		final Object value = super.get(name.toUpperCase());
		if ((value instanceof ASTliteral))
			return ((ASTliteral)value).getValue(index);
		throw new IllegalArgumentException("Can't use index on " + value.getClass() + " type.");
	}

	/**
	 * Each entry ends with CRLF; a node value starts on the next line after "NAME=" and is
	 * followed by its dump text, and one trailing CRLF is removed at the end so the result does
	 * not end with a blank line.
	 */
	public String toString()
	{
		final StringBuffer sb = new StringBuffer();
		final Iterator keys = keySet().iterator();
		while (keys.hasNext())
		{
			final String name = (String)keys.next();
			final Object value = get(name);			
			sb.append(name).append("=");
			if (value == null){
				sb.append("<null>");
			}else if ((value instanceof SimpleNode) && !(value instanceof ASTliteral)){
				sb.append("\r\n");				
				sb.append(((SimpleNode)value).dump());
			}else{
				sb.append(value.toString());
				sb.append("\r\n");
			}
		}
		String result = sb.toString();
		// Removes at most one trailing CRLF, so the text does not end with an empty line.
		if (result.endsWith("\r\n"))
			result = result.substring(0, result.length() - 2);
		return result;
	}
}
