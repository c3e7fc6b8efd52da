package com.alvevel.smith.engine.cfc;

import com.alvevel.smith.engine.cfutil.SmithComplexVariable;

import java.util.List;

/**
 * A component instance as the calling pages hold it (CreateObject, cfobject, cfinvoke): its
 * variables are those of its "this" scope and its methods run in its own context.
 */
public class BaseCfc implements SmithComplexVariable {

	private CfcContext context;

	public BaseCfc(CfcContext context) {
		this.context = context;
	}

	public CfcContext getContext() {
		return context;
	}

	public Object getElement(String key) {
		return context.getThisScope().getElement(key);
	}

	public Object defineVar(List propSequence, Object value) {
		return context.getThisScope().defineVar(propSequence, value);
	}

	public String toString() {
		return new StringBuffer("[component ").append(context.getMetaData().get("name")).append("]").toString();
	}
}
