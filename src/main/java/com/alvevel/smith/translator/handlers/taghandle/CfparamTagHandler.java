/*
 * Translates a cfparam tag by filling the "param" template with its name, type and default
 * attributes, passing the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfparam> tag
 */
public class CfparamTagHandler extends TagHandler
{
	
	public StringBuffer translate(Node node)
	{
		ASTcftag cftagNode = (ASTcftag) node; 

		HashMap replacesMap = createReplacesMap();
		replacesMap.put("name", translateAttribute(cftagNode, "name"));
		replacesMap.put("type", translateAttribute(cftagNode,"type"));
		// The tag's default attribute goes in under the key defaultvalue, so the template must use
		// that name, not default.
		replacesMap.put("defaultvalue", translateAttribute(cftagNode,"default"));
		
		return TransTemplater.getInstance().fillTemplate("param", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}
	
}
