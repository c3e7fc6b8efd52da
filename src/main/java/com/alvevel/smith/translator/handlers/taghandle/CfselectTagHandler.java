/*
 * Translates a cfselect tag in two passes over its attributes. First, every attribute not in
 * PREDEFINED_ATTRIBUTES is rendered through the "select_custom_att" template and the pieces are
 * joined into one string; then the thirteen predefined attributes, the body and that string fill
 * the "select" template.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handling <cfselect> tag
 */
public class CfselectTagHandler extends TagHandler
{
	/**
	 * A comma list searched case-insensitively. Any attribute not in it counts as custom.
	 */
	private static final String PREDEFINED_ATTRIBUTES 
		= "name,required,message,onerror,size,onchange,onfocus,multiple,query,selected,value,display,passthrough";
	
	
	public StringBuffer translate(Node node)
	{
		ASTcftag cftagNode = (ASTcftag)node; 
		HashMap replacesMap = createReplacesMap();
		Map attributesMap = cftagNode.getAttributesMap();
		
		// processing attributes
		
		Iterator itor = attributesMap.keySet().iterator();
		// Starts empty, so a tag with only predefined attributes passes an empty string, not null,
		// to the select template.
		String addingcustomattributes = "";
		
		while(itor.hasNext())
		{
			String attname = (String) itor.next();

			// all custom attributes are collected and then added as html attributes 
			if (SmithList.ListFindNoCase(PREDEFINED_ATTRIBUTES, attname) == 0)
			{
				// A result of 0 is taken as no match: for example class is custom, while Name
				// matches name at position 1 and is skipped. The key is lowercased here, but the
				// value is looked up with the original spelling.
				replacesMap.put("name", attname.toLowerCase());
				replacesMap.put("value", translateAttribute(cftagNode, attname) );
				
				addingcustomattributes = (new StringBuffer(addingcustomattributes))
				  .append( TransTemplater.getInstance().fillTemplate("select_custom_att", replacesMap)).toString();
				
				// The same map is reused for every custom attribute and then for the select
				// template, so it is reset after each fill.
				clearReplacesMap(replacesMap);
			}				
		}
		
		replacesMap.put("name",  translateAttribute(cftagNode, "name"));
		replacesMap.put("required", translateAttribute(cftagNode, "required"));
		replacesMap.put("message", translateAttribute(cftagNode, "message"));
		replacesMap.put("onerror", translateAttribute(cftagNode, "onerror"));
		replacesMap.put("size", translateAttribute(cftagNode, "size"));
		replacesMap.put("onchange", translateAttribute(cftagNode, "onchange"));
		replacesMap.put("onfocus", translateAttribute(cftagNode, "onfocus"));
		replacesMap.put("multiple", translateAttribute(cftagNode, "multiple"));
		replacesMap.put("query", translateAttribute(cftagNode, "query"));
		replacesMap.put("selected", translateAttribute(cftagNode, "selected"));
		replacesMap.put("value", translateAttribute(cftagNode, "value"));
		replacesMap.put("display", translateAttribute(cftagNode, "display"));
		replacesMap.put("passthrough", translateAttribute(cftagNode, "passthrough"));
		
		replacesMap.put("body", translateBody(cftagNode));
				
		replacesMap.put("addingcustomattributes", addingcustomattributes);
				
		return TransTemplater.getInstance().fillTemplate("select", replacesMap, 
		  		node.getBeginLine(), node.getBeginColumn() );
	}
	
}
