/*
 * Translates a cfsilent tag by handing only its translated body to the "silent" template, which
 * receives no attributes, together with the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

public class CfsilentTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		ASTcftag cftagNode = (ASTcftag) node;

		HashMap replacesMap = createReplacesMap();
		replacesMap.put("body", translateBody(cftagNode));

	    return TransTemplater.getInstance().fillTemplate("silent", replacesMap, 
	    	    node.getBeginLine(), node.getBeginColumn() );
	}
	
}
