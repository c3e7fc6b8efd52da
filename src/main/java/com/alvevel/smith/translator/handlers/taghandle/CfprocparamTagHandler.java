/*
 * Translates a cfprocparam tag by copying eight of its attributes into a replacement map and
 * filling the "procparam" template; unlike most handlers here it passes no begin line or column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

public class CfprocparamTagHandler extends TagHandler
{
	public StringBuffer translate(Node cfNode)
	{
		ASTcftag node = (ASTcftag)cfNode;
		HashMap<String, Object> replacesMap = createReplacesMap();
		
	  replacesMap.put("type", translateAttribute(node,"type"));
	  replacesMap.put("variable", translateAttribute(node,"variable"));
	  replacesMap.put("dbvarname", translateAttribute(node,"dbvarname"));
	  replacesMap.put("value", translateAttribute(node,"value"));
	  replacesMap.put("cfsqltype",translateAttribute(node,"cfsqltype"));
	  replacesMap.put("maxlength", translateAttribute(node,"maxlength"));
	  replacesMap.put("scale",translateAttribute(node,"scale"));
	  // The null attribute is stored under the key nul, which is the name the procparam template
	  // has to reference.
	  replacesMap.put("nul",translateAttribute(node,"null"));
	
	  return TransTemplater.getInstance().fillTemplate("procparam", replacesMap );
	}
	
}
