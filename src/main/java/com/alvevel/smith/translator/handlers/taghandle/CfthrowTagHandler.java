/*
 * Translates a cfthrow tag by filling the "throw" template with six attributes, type, message,
 * detail, errorcode, extendedinfo and object, each stored under its own name, and the tag's begin
 * line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfthrow> tag
 */
public class CfthrowTagHandler extends TagHandler
{
	
	public StringBuffer translate(Node node)
	{
	        ASTcftag cftagNode = (ASTcftag) node;
	        HashMap replacesMap = createReplacesMap();

		replacesMap.put("type", translateAttribute(cftagNode,"type") );
		replacesMap.put("message", translateAttribute(cftagNode,"message"));
		replacesMap.put("detail", translateAttribute(cftagNode,"detail"));
		replacesMap.put("errorcode", translateAttribute(cftagNode, "errorcode"));
		replacesMap.put("extendedinfo", translateAttribute(cftagNode,"extendedinfo"));
		// object is translated like the others, as one more template value; no attribute is
		// checked for presence here, so absent ones still get a key.
		replacesMap.put("object", translateAttribute(cftagNode,"object") );
		
		return TransTemplater.getInstance().fillTemplate("throw", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}
	
}
