package com.alvevel.smith.engine.cfc;

import com.alvevel.smith.engine.cfutil.SmithStruct;

/**
 * The "this" scope of a component instance: its public functions and the variables set through
 * "this". Methods called on it run in the component's context.
 */
public class ThisScope extends SmithStruct {
	static final long serialVersionUID = 5093381547390518816L;

	private transient CfcContext context;

	public ThisScope(CfcContext context) {
		this.context = context;
	}

	public CfcContext getContext() {
		return context;
	}
}
