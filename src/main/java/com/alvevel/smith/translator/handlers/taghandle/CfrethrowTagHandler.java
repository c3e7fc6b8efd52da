/*
 * Emits the "rethrow" template for a cfrethrow tag, adding no attributes to the map from
 * createReplacesMap and passing only the tag's begin line and column.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

public class CfrethrowTagHandler extends TagHandler
{

	public StringBuffer translate(Node node)
	{
		return TransTemplater.getInstance().fillTemplate("rethrow", createReplacesMap(), 
		  		node.getBeginLine(), node.getBeginColumn() );
	}
	
}
