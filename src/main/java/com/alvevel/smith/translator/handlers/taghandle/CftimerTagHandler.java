/*
 * Translates a cftimer tag by filling the "timer" template with its label and type attributes and
 * its translated body, along with the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

public class CftimerTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		ASTcftag cftagNode = (ASTcftag) node;
		
		HashMap replacesMap = createReplacesMap();
		replacesMap.put("label", translateAttribute(cftagNode,"label"));
		replacesMap.put("type",  translateAttribute(cftagNode,"type"));
		// The whole translated body is handed to the template as one value under body.
		replacesMap.put("body", translateBody(cftagNode));

		return TransTemplater.getInstance().fillTemplate("timer", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}
	
}
