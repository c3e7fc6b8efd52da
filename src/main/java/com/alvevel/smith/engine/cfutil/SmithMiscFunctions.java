package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.cfutil.scopes.ClientScope;
import com.alvevel.smith.engine.el.SmithContext;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Various client variable functions.
 */

public class SmithMiscFunctions {
	
	/**
	 * Deletes the specified client variable.
	 */
	public static boolean DeleteClientVariable(String name, SmithContext context) {
		// Returns true whether or not the name existed.
		context.getClientScope().remove(name);
		return true;
	}
	
	/**
	 * Returns the names of the client variables as a sorted list, without the engine's own
	 * (cfid, cftoken, hitcount...).
	 */
	public static String GetClientVariablesList(SmithContext context) 
	{
		// The TreeMap copy sorts the names without changing the scope. Keys must be mutually
		// comparable.
		Map clientScope = new TreeMap(context.getClientScope());
		for (Iterator it = clientScope.keySet().iterator(); it.hasNext();)
			if (ClientScope.isGlobal((String) it.next())) it.remove();
		return SmithStruct.StructKeyList(clientScope);
	}

}
