/*
 * Translates a cfstoredproc tag by filling the "storedproc" template with its procedure and
 * datasource attributes and its translated body, plus the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfstoredproc> tag
 */
public class CfstoredprocTagHandler extends TagHandler
{

	public StringBuffer translate(Node node)
	{
		ASTcftag cftagNode = (ASTcftag) node;
		
		HashMap replacesMap = createReplacesMap();
		
		replacesMap.put("procedure", translateAttribute(cftagNode, "procedure"));
		
		replacesMap.put("datasource", translateAttribute(cftagNode, "datasource"));
		
		// Unlike the query handler, the body is translated without setting the query context flag.
		replacesMap.put("body", translateBody(cftagNode));
	
	    return TransTemplater.getInstance().fillTemplate("storedproc", replacesMap, 
	    	    node.getBeginLine(), node.getBeginColumn() );
	}
	
}
