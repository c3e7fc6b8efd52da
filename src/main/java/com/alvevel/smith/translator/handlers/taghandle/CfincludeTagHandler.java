/*
 * Translates a cfinclude tag node: the translated template attribute is put into the map from
 * createReplacesMap, and that map fills the "include" template at the tag's start line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * &lt;cfinclude template="..."&gt;: template "include".
 */
public class CfincludeTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		HashMap replacesMap = createReplacesMap();
		replacesMap.put("template", translateAttribute((ASTcftag) node, "template"));
		return TransTemplater.getInstance().fillTemplate("include", replacesMap, node.getBeginLine(), node.getBeginColumn());
	}
}
