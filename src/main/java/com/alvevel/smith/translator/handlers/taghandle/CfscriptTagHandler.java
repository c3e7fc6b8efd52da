package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.handlers.TagHandler;

/**
 * Needs no replaces map or template; the output is the body itself.
 */
public class CfscriptTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		/* <cfscript> does not have attributes. 
		 * its body just put is as is with appending semicolon if it not exists
		 */
		return translateBodyEnsureSemicolons(node);
	}
}
