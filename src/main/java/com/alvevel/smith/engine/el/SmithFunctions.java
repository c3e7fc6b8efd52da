package com.alvevel.smith.engine.el;

import com.alvevel.smith.engine.cfutil.FuncLib;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Holder for all functions in ColdFusion Standard Library. Functions are
 * indexed by combination of their name and number of arguments.
 * </p>
 */
public class SmithFunctions {
	/**
	 * Static initialisation runs top to bottom. The constructor runs here, before allFunctionNames
	 * exists. The static block below must stay after that field.
	 */
	private static SmithFunctions _instance = new SmithFunctions();
	/**
	 * Method names as declared in the library, one entry per name however many overloads exist.
	 */
	private static HashSet allFunctionNames = new HashSet();
	private Map functions = new HashMap(); // key = lowercase function name +
											// visible parameter count, value =
											// StandardLibraryFunctionSpec

	static {
		// register all CF function names
		Iterator keysIterator = _instance.functions.keySet().iterator();
		while (keysIterator.hasNext()) {
			String fnName = (String) keysIterator.next();
			StandardLibraryFunctionSpec funcSpec = (StandardLibraryFunctionSpec) _instance.functions
					.get(fnName);
			allFunctionNames.add(funcSpec.getMethod().getName());
		}
	}

	/**
	 * Retrieves singleton instance of function dictionary (SmithFunctions).
	 */
	public static SmithFunctions getInstance() {
		return _instance;
	}

	/**
	 * Returns set of all function names in the ColdFusion Standard Library,
	 * regardless of their number of parameters.
	 */
	public static Set getAllFunctionsNames() {
		return allFunctionNames;
	}

	/**
	 * Function specification class - holder for method of a standard library
	 * function.
	 */
	public class StandardLibraryFunctionSpec {
		private Method method;
		private boolean smithContextParameter; // is the method's last
												// parameter of type
												// SmithContext

		public StandardLibraryFunctionSpec(Method method, boolean smithContextParameter) {
			super();
			this.method = method;
			this.smithContextParameter = smithContextParameter;
		}

		public Method getMethod() {
			return method;
		}

		public boolean isSmithContextParameter() {
			return smithContextParameter;
		}
	}

	/**
	 * Creates the function dictionary from the standard library class.
	 */
	public SmithFunctions() {
		// register all public static functions from the standard library
		registerAllClassFunctions(FuncLib.class);
	}

	/**
	 * Find CF function by it's name within the whole standard library.
	 * 
	 * @param key
	 *            key (combination of function name and number of parameters)
	 */
	public StandardLibraryFunctionSpec findFunction(String key) {
		return (StandardLibraryFunctionSpec) functions.get(key);
	}

	private void registerAllClassFunctions(Class clazz) {
		Method[] methods = clazz.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			int modifiers = method.getModifiers();

			// Only public static methods are registered; other methods of the library cannot be
			// called this way.
			if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers))
				continue;

			// does the method's last parameter reference SmithContext
			Class[] paramTypes = method.getParameterTypes();
			int visibleParamsCount = paramTypes.length;
			boolean hasSmithContextParam = false;
			if (visibleParamsCount > 0) {
				Class lastParamType = paramTypes[visibleParamsCount - 1];

				// Only an exact SmithContext type in the last position is left out of the arity.
				// f(String, SmithContext) is registered as "f1", and the context is appended at
				// call time.
				if (lastParamType.equals(SmithContext.class)) {
					visibleParamsCount--;
					hasSmithContextParam = true;
				}

			}

			// Keys are the lowercase name plus the visible arity. Methods with the same key
			// overwrite each other, and the one kept depends on getDeclaredMethods order, which is
			// unspecified.
			functions.put(new StringBuffer(method.getName().toLowerCase()).append(
					visibleParamsCount).toString(), new StandardLibraryFunctionSpec(method,
					hasSmithContextParam));
		}
	}
}
