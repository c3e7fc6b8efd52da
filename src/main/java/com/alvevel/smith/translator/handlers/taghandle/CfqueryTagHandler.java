/*
 * Translates a cfquery tag into the "query" template, with its name, datasource and a body
 * translated while the translation context's query flag is on.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfquery> tag
 */
public class CfqueryTagHandler extends TagHandler
{
	
	public StringBuffer translate(Node cfNode)
	{
		ASTcftag node = (ASTcftag)cfNode;
		
		StringBuffer t_name = translateAttribute( node, "name" );
		StringBuffer t_datasource = translateAttribute( node, "datasource" );
		
		// The flag is set just around translateBody so nested tags are translated inside the query
		// context; name and datasource are translated before it, outside that context.
		getTranslationContext().setQueryContext(true);
		StringBuffer t_body = translateBody(node);
		getTranslationContext().setQueryContext(false);
		
		HashMap replacesMap = createReplacesMap();
		replacesMap.put("name", t_name );
		replacesMap.put("datasource", t_datasource );
		replacesMap.put("body",t_body);
 	    	
  	return TransTemplater.getInstance().fillTemplate("query", replacesMap, 
  		node.getBeginLine(), node.getBeginColumn() );
	}
	
}
