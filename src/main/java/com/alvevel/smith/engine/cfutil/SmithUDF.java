package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.el.SmithContext;

/**
 * A user defined function (script function or cffunction). The translator makes one subclass per
 * function: body() holds the translated statements, getDefaultValue() the default expressions of
 * the arguments. Calls go through SmithContext.callFunction and UDFRuntimeScope.
 */
public abstract class SmithUDF {
	private String name;
	private String[] paramNames;
	private boolean[] required;
	private String access;
	private String returnType;
	private Object output;

	/**
	 * @param output the cffunction output attribute: true runs the body as in cfoutput, false discards
	 *            its output, null leaves output as it is.
	 */
	public SmithUDF(String name, String[] paramNames, boolean[] required, String access, String returnType, Object output) {
		this.name = name;
		this.paramNames = paramNames;
		this.required = required;
		this.access = (access == null) ? "public" : access.toLowerCase();
		this.returnType = returnType;
		this.output = output;
	}

	public String getName() {
		return name;
	}

	/** Names of the declared arguments, in order. */
	public String[] getParamNames() {
		return paramNames;
	}

	public boolean isRequired(int index) {
		return required[index];
	}

	public String getAccess() {
		return access;
	}

	public String getReturnType() {
		return returnType;
	}

	public Object getOutput() {
		return output;
	}

	/** Default value of argument index (evaluated at call time), or null if it has none. */
	public Object getDefaultValue(SmithContext ctx, int index) throws Throwable {
		return null;
	}

	/** Runs the function's statements; the arguments and var locals are on ctx's executing UDF. */
	public abstract Object body(SmithContext ctx) throws Throwable;

	public String toString() {
		return name + "()";
	}
}
