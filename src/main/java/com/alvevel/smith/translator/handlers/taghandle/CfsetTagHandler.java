package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.handlers.TagHandler;

/**
 * Handling <cfset> tag.
 */
public class CfsetTagHandler extends TagHandler
{

	/**
	 * Only the first child is translated, with a trailing semicolon added if it is missing. Other
	 * children are ignored.
	 */
	public StringBuffer translate(Node node)
	{
		ASTcftag cftagNode = (ASTcftag) node;
		
		// translating 1st child. as far as <cfset> expected to contain 1 node exactly
		return addSemicolonIfNotExists( translateNode(cftagNode.getChild(0)) );
	}

	
}
