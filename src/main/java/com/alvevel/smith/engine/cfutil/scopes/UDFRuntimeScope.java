package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.cfutil.SmithUDF;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * One call of a UDF: its "arguments" scope (positional arguments bound to the declared names in
 * order, extra ones by their 1-based position; named ones by name) and its var locals. A name is
 * looked up in the locals first, then in the arguments.
 */
public class UDFRuntimeScope {
	private SmithUDF udf;
	private SmithStruct arguments = new SmithStruct();
	private SmithStruct locals = new SmithStruct();

	public UDFRuntimeScope(SmithUDF udf, Object[] params, Map namedArgs) {
		this.udf = udf;
		String[] names = udf.getParamNames();
		if (namedArgs != null) {
			for (Iterator it = namedArgs.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				arguments.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (params != null) {
			for (int i = 0; i < params.length; i++)
				arguments.put(i < names.length ? names[i] : String.valueOf(i + 1), params[i]);
		}
	}

	public SmithUDF getUDF() {
		return udf;
	}

	public Object getElement(String key) {
		if ("arguments".equalsIgnoreCase(key))
			return arguments;
		Object result = locals.get(key);
		return (result != null) ? result : arguments.get(key);
	}

	/** True for a passed argument and for a declared one. */
	public boolean containsArgument(String key) {
		if (arguments.containsKey(key))
			return true;
		String[] names = udf.getParamNames();
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(key))
				return true;
		return false;
	}

	public void setArgument(String key, Object value) {
		arguments.put(key, value);
	}

	public boolean containsLocalVariable(String key) {
		return locals.containsKey(key);
	}

	public void setLocalVariable(String key, Object value) {
		locals.put(key, SmCast._nvl(value));
	}

	/**
	 * Fills the missing arguments from their defaults (a required one without a value is an error)
	 * and runs the body against ctx. The caller pushes and pops this scope.
	 */
	public Object executeFunction(SmithContext ctx) {
		String[] names = udf.getParamNames();
		Writer out = ctx.getOut();
		boolean outputOn = Boolean.TRUE.equals(udf.getOutput());
		try {
			for (int i = 0; i < names.length; i++) {
				if (arguments.get(names[i]) != null)
					continue;
				Object value = udf.getDefaultValue(ctx, i);
				if (value != null)
					arguments.put(names[i], value);
				else if (udf.isRequired(i))
					throw new ExpressionException(new ErrMsg("error.func.missing_argument", names[i], udf.getName()));
			}
			if (Boolean.FALSE.equals(udf.getOutput()))
				ctx.setOut(new StringWriter());
			if (outputOn)
				ctx.setCfoutputContext(true);
			return udf.body(ctx);
		} catch (RuntimeException e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new BaseException(t);
		} finally {
			if (outputOn)
				ctx.setCfoutputContext(false);
			ctx.setOut(out);
		}
	}
}
