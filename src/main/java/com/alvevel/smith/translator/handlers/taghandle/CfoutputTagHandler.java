/*
 * Translates a cfoutput tag by wrapping its translated body in one of three templates, picked by
 * which attributes the tag carries: outputquery when query is set, outputgroup when only group is
 * set, and plain output otherwise.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfoutput> tag
 */
public class CfoutputTagHandler extends TagHandler
{

	public StringBuffer translate(Node cfNode)
	{
		ASTcftag node = (ASTcftag)cfNode;
		
		// All five attributes and the body are translated up front, before the branch, so each
		// branch only chooses which of these results to pass on.
		StringBuffer t_query = translateAttribute(node,"query");
		StringBuffer t_startrow = translateAttribute(node,"startrow");
		StringBuffer t_maxrows = translateAttribute(node,"maxrows");
		StringBuffer t_group = translateAttribute(node,"group");
		StringBuffer t_groupcasesensitive = translateAttribute(node, "groupcasesensitive");	
		
		StringBuffer t_body = translateBody(node);
		
		StringBuffer result = t_body;
		
		// The choice rests on translateAttribute returning null; for example query="q" group="g"
		// takes this branch and passes group along with the query, while group alone falls to
		// outputgroup.
		if (t_query != null)
		{	
		  HashMap replacesMap = createReplacesMap();
		  replacesMap.put("query", t_query);
		  replacesMap.put("startrow", t_startrow);
		  replacesMap.put("maxrows",t_maxrows);
		  replacesMap.put("group", t_group);
		  replacesMap.put("groupcasesensitive", t_groupcasesensitive);
		  replacesMap.put("body", t_body);

		  result = TransTemplater.getInstance().fillTemplate("outputquery", replacesMap );
		}
		else
			if (t_group!=null)
			{
			  HashMap replacesMap = createReplacesMap();
				replacesMap.put("group", t_group);
				replacesMap.put("groupcasesensitive", t_groupcasesensitive);
				replacesMap.put("body", t_body);
				
				result = TransTemplater.getInstance().fillTemplate("outputgroup", replacesMap );
			}
			else
			{
				HashMap replacesMap = createReplacesMap();
				replacesMap.put("body", t_body);

				// Only this branch hands the tag's begin line and column to fillTemplate.
				result = TransTemplater.getInstance().fillTemplate("output", replacesMap, 
				  		node.getBeginLine(), node.getBeginColumn() );
			}	
		
		return result;
	}
	
}
