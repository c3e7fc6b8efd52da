package com.alvevel.smith.engine.extension;

import com.alvevel.smith.engine.cfutil.SmithComplexVariable;
import com.alvevel.smith.engine.cfutil.SmithDynamic;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * A Java class made by CreateObject("java", class) or cfobject: init(args) calls a constructor;
 * static methods and fields are reached before init, other methods create the instance with no
 * arguments first.
 */
public class ObjectWrapper implements SmithComplexVariable {

	private Class wrappedClass;
	private Object instance = null;

	public ObjectWrapper(Class wrappedClass) {
		this.wrappedClass = wrappedClass;
	}

	/**
	 * Calls the constructor that fits params best. A null params array is the implicit call before
	 * a method: it leaves the instance unset when the class has no public constructor without
	 * arguments, so static members can still be reached.
	 */
	public void createInstance(Object[] params) {
		Object[] args = (params == null ? new Object[0] : params);
		Constructor constructor = SmithDynamic._findClassConstructor(wrappedClass, args);
		if (constructor == null || !Modifier.isPublic(constructor.getModifiers()))
			constructor = (Constructor) findBest(wrappedClass.getConstructors(), null, args);
		if (constructor == null) {
			if (params == null)
				return;
			throw new ExpressionException(new ErrMsg("error.object.constructor_instantiation", wrappedClass));
		}
		instance = SmithDynamic._callConstructor(constructor, args);
	}

	public Object getInstance() {
		return instance;
	}

	/**
	 * Calls a method of the instance or a static method of the class; the instance is created
	 * first (with no arguments) only for an instance method.
	 */
	public Object callMethod(String name, Object[] params) {
		Object[] args = (params == null ? new Object[0] : params);
		Method method = findMethod(wrappedClass, name, args);
		if (method == null)
			throw new ExpressionException(new ErrMsg("error.func.function_not_defined", name, String.valueOf(args.length)));
		if (!Modifier.isStatic(method.getModifiers()) && instance == null)
			createInstance(new Object[0]);
		return SmithDynamic._callMethod(method, (instance == null ? (Object) wrappedClass : instance), args);
	}

	/**
	 * The public method named name (any case) whose parameters fit params best, or null. A method of
	 * a class that is not public (such as HashMap$KeySet) is taken from the public class or interface
	 * that declares it, which can be called.
	 */
	public static Method findMethod(Class cls, String name, Object[] params) {
		Method method = (Method) findBest(cls.getMethods(), name, (params == null ? new Object[0] : params));
		if (method == null || Modifier.isPublic(method.getDeclaringClass().getModifiers()))
			return method;
		Method declared = publicMethod(cls, method);
		return (declared == null ? method : declared);
	}

	private static Method publicMethod(Class cls, Method method) {
		if (cls == null)
			return null;
		if (Modifier.isPublic(cls.getModifiers())) {
			try {
				return cls.getMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
				// not declared by this type: its supertypes are searched
			}
		}
		Class[] interfaces = cls.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			Method found = publicMethod(interfaces[i], method);
			if (found != null)
				return found;
		}
		return publicMethod(cls.getSuperclass(), method);
	}

	/**
	 * Of the given constructors or methods (of that name, any case) with params.length parameters,
	 * the one with the highest fit; ties go to the first. Null when none can take the arguments.
	 */
	private static Object findBest(Object[] members, String name, Object[] params) {
		Object best = null;
		int bestScore = -1;
		for (int i = 0; i < members.length; i++) {
			Class[] types;
			if (members[i] instanceof Method) {
				if (!((Method) members[i]).getName().equalsIgnoreCase(name))
					continue;
				types = ((Method) members[i]).getParameterTypes();
			} else {
				types = ((Constructor) members[i]).getParameterTypes();
			}
			if (types.length != params.length)
				continue;
			int score = 0;
			for (int j = 0; j < types.length && score >= 0; j++) {
				int fit = fit(types[j], params[j]);
				score = (fit == 0 ? -1 : score + fit);
			}
			if (score > bestScore) {
				best = members[i];
				bestScore = score;
			}
		}
		return best;
	}

	/**
	 * How well a value fits a parameter type: 4 its very class, 3 a supertype (primitives boxed), 2 a
	 * number or boolean that converts, 1 a text form, 0 not at all.
	 */
	private static int fit(Class type, Object value) {
		if (value == null)
			return type.isPrimitive() ? 0 : 3;
		Class boxed = box(type);
		if (boxed == value.getClass())
			return 4;
		if (boxed.isInstance(value))
			return 3;
		boolean numeric = Number.class.isAssignableFrom(boxed);
		if ((numeric || boxed == Boolean.class) && (value instanceof Number || value instanceof Boolean || value instanceof String))
			return 2;
		if (boxed == String.class || (boxed == Character.class && value.toString().length() == 1))
			return 1;
		return 0;
	}

	private static Class box(Class type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == long.class)
			return Long.class;
		if (type == double.class)
			return Double.class;
		if (type == float.class)
			return Float.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		if (type == char.class)
			return Character.class;
		return Boolean.class;
	}

	/**
	 * A public field (static, or of the instance once created), found ignoring case.
	 */
	public Object getElement(String key) {
		Field field = findField(key);
		try {
			return (field == null ? null : field.get(instance));
		} catch (Exception e) {
			return null;
		}
	}

	public Object defineVar(List propSequence, Object value) {
		Field field = findField((String) propSequence.get(0));
		if (field == null || propSequence.size() > 1)
			throw new ExpressionException(new ErrMsg("error.expression.not_complex_variable", propSequence.get(0), wrappedClass.getName()));
		try {
			field.set(instance, value);
		} catch (Exception e) {
			throw new ExpressionException(new ErrMsg("error.expression.not_complex_variable", propSequence.get(0), wrappedClass.getName()));
		}
		return value;
	}

	private Field findField(String key) {
		Field[] fields = wrappedClass.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(key) && (instance != null || Modifier.isStatic(fields[i].getModifiers())))
				return fields[i];
		}
		return null;
	}

	public String toString() {
		return (instance == null ? wrappedClass.getName() : instance.toString());
	}
}
