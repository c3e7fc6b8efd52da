/*
 * Translates a cfobject tag into generated code by copying nine attributes (type, action, class,
 * name, component, context, server, locale, webservice) into a replacement map and filling the
 * "object" template, tagged with the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfobject> and <cf object> tags.
 */
public class CfobjectTagHandler extends TagHandler
{
  public StringBuffer translate(Node node)
  {
  	ASTcftag tagNode = (ASTcftag)node;
  	HashMap<String, Object> replacesMap = createReplacesMap();
  	
  	// Each attribute is translated on its own, and no presence check is made, so an attribute the
  	// tag lacks still gets its key, holding whatever translateAttribute returns for it.
  	replacesMap.put("type", translateAttribute(tagNode,"type"));
  	replacesMap.put("action", translateAttribute(tagNode,"action"));
  	replacesMap.put("class", translateAttribute(tagNode,"class"));
  	replacesMap.put("name", translateAttribute(tagNode,"name"));
  	replacesMap.put("component", translateAttribute(tagNode,"component"));
  	replacesMap.put("context", translateAttribute(tagNode,"context"));
  	replacesMap.put("server", translateAttribute(tagNode,"server"));
  	replacesMap.put("locale", translateAttribute(tagNode,"locale"));
  	replacesMap.put("webservice", translateAttribute(tagNode,"webservice"));
  
  	return TransTemplater.getInstance().fillTemplate("object", replacesMap, 
  			node.getBeginLine(), node.getBeginColumn());
  }
}
