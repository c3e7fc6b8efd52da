/*
 * Translates a cfxml tag by filling the "xml" template with its variable and casesensitive
 * attributes and its translated body, tagged with the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

public class CfxmlTagHandler extends TagHandler
{

	@Override
	public StringBuffer translate(Node node)
	{
		ASTcftag asTagNode = (ASTcftag)node;
		HashMap<String, Object> replacesMap = createReplacesMap();
		
		replacesMap.put("variable", translateAttribute(asTagNode, "variable"));
		replacesMap.put("casesensitive", translateAttribute(asTagNode, "casesensitive"));
		// The body goes through translateBody like any other tag body before it reaches the
		// template.
		replacesMap.put("body", translateBody(asTagNode));
		
		return TransTemplater.getInstance().fillTemplate("xml", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}

}
