/*
 * Translates a cfupdate tag by filling the "update" template with seven attributes, datasource,
 * tablename, tableowner, tablequalifier, username, password and formfields, each under a key of
 * the same name, plus the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

public class CfupdateTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		ASTcftag asTagNode = (ASTcftag)node;
		HashMap<String, Object> replacesMap = createReplacesMap();
		
		replacesMap.put("datasource", translateAttribute(asTagNode, "datasource"));
		replacesMap.put("tablename", translateAttribute(asTagNode, "tablename"));
		replacesMap.put("tableowner", translateAttribute(asTagNode, "tableowner"));
		replacesMap.put("tablequalifier", translateAttribute(asTagNode, "tablequalifier"));
		replacesMap.put("username", translateAttribute(asTagNode, "username"));
		replacesMap.put("password", translateAttribute(asTagNode, "password"));
		// formfields is passed through as its translated attribute text; this handler does not
		// split it into a field list.
		replacesMap.put("formfields", translateAttribute(asTagNode, "formfields"));
		
		return TransTemplater.getInstance().fillTemplate("update", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}
}
