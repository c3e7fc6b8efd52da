/*
 * Translates a cfsavecontent tag by putting its translated variable attribute and its translated
 * body into a replacement map and filling the "savecontent" template with them, tagged with the
 * tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

public class CfsavecontentTagHandler extends TagHandler
{

	@Override
	public StringBuffer translate(Node node)
	{
		ASTcftag nodeTag = (ASTcftag)node;
		
		HashMap<String, Object> replacesMap = createReplacesMap();
		replacesMap.put("variable", translateAttribute(nodeTag, "variable"));
		replacesMap.put("body", translateBody(nodeTag));
		
		return TransTemplater.getInstance().fillTemplate("savecontent", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}

}
