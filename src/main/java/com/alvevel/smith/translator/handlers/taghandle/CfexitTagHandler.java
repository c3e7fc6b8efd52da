/*
 * Translates a cfexit tag node: the translated method attribute is put into the map from
 * createReplacesMap, and that map fills the "exit" template at the tag's start line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * &lt;cfexit method="..."&gt;: template "exit".
 */
public class CfexitTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		HashMap replacesMap = createReplacesMap();
		replacesMap.put("method", translateAttribute((ASTcftag) node, "method"));
		return TransTemplater.getInstance().fillTemplate("exit", replacesMap, node.getBeginLine(), node.getBeginColumn());
	}
}
