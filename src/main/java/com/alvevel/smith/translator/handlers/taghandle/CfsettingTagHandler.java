/*
 * Translates a cfsetting tag by filling the "setting" template with its enablecfoutputonly,
 * showdebugoutput and requesttimeout attributes and its translated body, tagged with the tag's
 * begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfsetting> tag
 */
public class CfsettingTagHandler extends TagHandler
{
	
	public StringBuffer translate(Node node)
	{
    ASTcftag cftagNode = (ASTcftag) node;
    HashMap replacesMap = createReplacesMap();
    
    replacesMap.put("enablecfoutputonly", translateAttribute(cftagNode, "enablecfoutputonly"));
    replacesMap.put("showdebugoutput", translateAttribute(cftagNode, "showdebugoutput"));
    replacesMap.put("requesttimeout", translateAttribute(cftagNode, "requesttimeout"));
    
    // The body is passed as well, so content between opening and closing cfsetting tags reaches
    // the template rather than being dropped.
    replacesMap.put("body", translateBody(cftagNode));
	
    return TransTemplater.getInstance().fillTemplate("setting", replacesMap, 
    	    node.getBeginLine(), node.getBeginColumn() );
	}
	
}
