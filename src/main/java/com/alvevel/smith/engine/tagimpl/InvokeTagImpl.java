package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfc.CfcUtils;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Map;

/**
 * cfinvoke: calls a method of a component (a name or an instance) or, without component, a
 * function of the page. Arguments come from argumentcollection, then the extra attributes, then
 * the cfinvokeargument tags of the body; a later one of the same name wins.
 */
public class InvokeTagImpl extends AbstractTagImpl {
	private Object component;
	private String method;
	private String returnvariable;
	private SmithStruct arguments = new SmithStruct();

	public InvokeTagImpl(SmithContext smithContext) {
		super(smithContext);
	}

	public void setComponent(Object component) {
		this.component = component;
	}

	public void setMethod(Object method) {
		this.method = SmCast._stringValue(method);
	}

	public void setReturnvariable(Object returnvariable) {
		this.returnvariable = (returnvariable == null ? null : SmCast._stringValue(returnvariable));
	}

	public void setArgumentcollection(Object argumentcollection) {
		if (argumentcollection instanceof Map)
			arguments.putAll((Map) argumentcollection);
	}

	public void addArgument(String name, Object value) {
		arguments.put(name, value);
	}

	public void doTag() {
		Object target = component;
		if (target instanceof String)
			target = CfcUtils.createCfcInstance((String) target, smithContext);
		Object[] path = (target == null ? new Object[] { method } : new Object[] { target, method });
		Object result = smithContext.callFunction(path, null, arguments);
		if (returnvariable != null && result != null)
			smithContext.setVar(returnvariable, result);
	}
}
