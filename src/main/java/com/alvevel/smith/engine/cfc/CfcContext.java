package com.alvevel.smith.engine.cfc;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.cfutil.SmithUDF;
import com.alvevel.smith.engine.cfutil.scopes.UDFRuntimeScope;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.io.Writer;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The context of one component instance: its "variables" scope (the context itself), "this",
 * "super" and its functions. The levels of the extends chain are run into the same context, base
 * first, so a level's functions replace those of the levels below it.
 */
public class CfcContext extends SmithContext {
	static final long serialVersionUID = -3275123360985431731L;

	private BaseCfc cfc = new BaseCfc(this);
	private ThisScope thisScope = new ThisScope(this);

	// metadata of the most derived level run so far; "extends" holds the level below
	private SmithStruct metaData = new SmithStruct();

	// "super" of the level being run, and of the level that defined each UDF
	private SmithStruct superScope = null;
	private Map superOfUdf = new IdentityHashMap();
	private LinkedList savedSupers = new LinkedList();

	public CfcContext(SmithContext creator) {
		bind(creator);
		put("this", thisScope);
		put("true", Boolean.TRUE);
		put("false", Boolean.FALSE);
	}

	public BaseCfc getCfc() {
		return cfc;
	}

	public ThisScope getThisScope() {
		return thisScope;
	}

	public SmithStruct getMetaData() {
		return metaData;
	}

	/**
	 * Starts the next level of the extends chain: the functions defined so far become its "super".
	 */
	void startLevel(SmithStruct levelMetaData) {
		if (!metaData.isEmpty()) {
			levelMetaData.put("extends", metaData);
			superScope = new SmithStruct(udfs);
			put("super", superScope);
		}
		levelMetaData.put("functions", new SmithArray());
		levelMetaData.put("properties", new SmithArray());
		metaData = levelMetaData;
	}

	/**
	 * Public, remote and package functions are also methods of "this"; a private one hides an
	 * inherited method of the same name.
	 */
	public void addUDF(SmithUDF udf) {
		super.addUDF(udf);
		if (udf == null)
			return;
		if (superScope != null)
			superOfUdf.put(udf, superScope);
		SmithStruct functionData = new SmithStruct();
		functionData.put("name", udf.getName());
		functionData.put("access", udf.getAccess());
		if (udf.getReturnType() != null)
			functionData.put("returntype", udf.getReturnType());
		((SmithArray) metaData.get("functions")).add(functionData);
		if ("private".equalsIgnoreCase(udf.getAccess()))
			thisScope.remove(udf.getName());
		else
			thisScope.put(udf.getName(), udf);
	}

	/**
	 * While a function runs, "super" is that of the level that defined it.
	 */
	public void addExecutingUDF(UDFRuntimeScope executingUDF) {
		super.addExecutingUDF(executingUDF);
		savedSupers.addFirst(super.get("super"));
		Object levelSuper = superOfUdf.get(executingUDF.getUDF());
		if (levelSuper != null)
			put("super", levelSuper);
	}

	public void removeExecutingUDF() {
		super.removeExecutingUDF();
		Object previous = savedSupers.removeFirst();
		if (previous != null)
			put("super", previous);
	}

	/**
	 * Calls a method of this component for caller: a function of "this" (private ones only when
	 * the component calls itself). It runs in this context and writes to the caller's output.
	 */
	public Object callFunction(SmithContext caller, String funcName, Object[] params, Map argumentMap) {
		Object func = thisScope.get(funcName);
		if (!(func instanceof SmithUDF) && caller == this)
			func = getUdf(funcName);
		if (!(func instanceof SmithUDF)) {
			int count = (argumentMap != null ? argumentMap.size() : (params != null ? params.length : 0));
			throw new ExpressionException(new ErrMsg("error.func.function_not_defined", funcName, String.valueOf(count)));
		}
		Writer previousOut = out;
		bind(caller);
		UDFRuntimeScope udfRuntimeScope = new UDFRuntimeScope((SmithUDF) func, params, argumentMap);
		addExecutingUDF(udfRuntimeScope);
		try {
			return udfRuntimeScope.executeFunction(this);
		} finally {
			removeExecutingUDF();
			out = previousOut;
		}
	}

	/**
	 * Takes the caller's output and, on another request, that request's scopes.
	 */
	private void bind(SmithContext caller) {
		out = caller.getOut();
		if (request == caller.getRequest())
			return;
		request = caller.getRequest();
		response = caller.getResponse();
		String[] scopes = { "cgi", "request", "url", "form", "cookie", "client" };
		for (int i = 0; i < scopes.length; i++)
			registerScope(request, scopes[i]);
		registerScope(request.getSession(), "session");
		registerScope(request.getSession().getServletContext(), "application");
		registerScope(request.getSession().getServletContext(), "server");
	}
}
