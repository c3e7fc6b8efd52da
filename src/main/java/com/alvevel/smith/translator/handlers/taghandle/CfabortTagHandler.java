/*
 * Translates a cfabort tag node: the translated showerror attribute is put into the map from
 * createReplacesMap, and that map fills the "abort" template at the tag's start line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * &lt;cfabort showerror="..."&gt;: template "abort".
 */
public class CfabortTagHandler extends TagHandler
{
	public StringBuffer translate(Node node)
	{
		HashMap replacesMap = createReplacesMap();
		replacesMap.put("showerror", translateAttribute((ASTcftag) node, "showerror"));
		return TransTemplater.getInstance().fillTemplate("abort", replacesMap, node.getBeginLine(), node.getBeginColumn());
	}
}
