/*
 * Translates a cfproperty tag by filling the "property" template with its name, type, required,
 * default, displayname and hint attributes, each stored under a key equal to the attribute name,
 * along with the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfproperty> tag.
 */
public class CfpropertyTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		// The cast requires an ASTcftag node; any other Node subtype throws ClassCastException
		// here.
		ASTcftag cftagNode = (ASTcftag) node; 
		HashMap replacesMap = createReplacesMap();
		
		replacesMap.put("name", translateAttribute(cftagNode, "name"));
		replacesMap.put("type", translateAttribute(cftagNode, "type") );
		replacesMap.put("required", translateAttribute(cftagNode, "required"));
		replacesMap.put("default", translateAttribute(cftagNode, "default"));
		replacesMap.put("displayname", translateAttribute(cftagNode, "displayname"));
		replacesMap.put("hint", translateAttribute(cftagNode, "hint"));
		
		return TransTemplater.getInstance().fillTemplate("property", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}

}
