/*
 * Translates a cfqueryparam tag by filling the "queryparam" template with its cfsqltype, value,
 * maxlength, null, list and separator attributes; no begin line or column is passed.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handling <cfqueryparam> tag
 */
public class CfqueryparamTagHandler extends TagHandler
{
	
	public StringBuffer translate(Node node)
	{
    ASTcftag cftagNode = (ASTcftag) node;
    HashMap replacesMap = createReplacesMap();
    
    // Keys match the attribute names one to one, including null, unlike the procparam handler,
    // which stores null under nul.
    replacesMap.put("cfsqltype", translateAttribute(cftagNode,"cfsqltype") );
    
    replacesMap.put("value",translateAttribute(cftagNode,"value"));
    replacesMap.put("maxlength",translateAttribute(cftagNode,"maxlength"));
    replacesMap.put("null",translateAttribute(cftagNode,"null"));
    replacesMap.put("list",translateAttribute(cftagNode,"list"));
    replacesMap.put("separator",translateAttribute(cftagNode,"separator"));
	
	return TransTemplater.getInstance().fillTemplate("queryparam", replacesMap );
	}
}
