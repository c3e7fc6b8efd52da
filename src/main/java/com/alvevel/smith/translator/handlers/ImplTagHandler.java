package com.alvevel.smith.translator.handlers;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.engine.tagimpl.AbstractTagImpl;
import com.alvevel.smith.translator.TransTemplater;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The handler of a tag that has an engine.tagimpl.<Name>TagImpl and no handler of its own: the
 * impl is created with the context, each one-arg setter of its own classes is called (matched
 * case-insensitively; null for an absent attribute, no call for an absent primitive one), then
 * pre(), the body with the impl on the base tag stack as "cf<name>", and doTag().
 */
public class ImplTagHandler extends TagHandler {
	private Class impl;

	public ImplTagHandler(Class impl) {
		this.impl = impl;
	}

	public StringBuffer translate(Node node) {
		ASTcftag tag = (ASTcftag) node;
		HashMap replaces = createReplacesMap();
		String var = "t" + replaces.get("uid");
		StringBuffer setters = new StringBuffer();
		Set done = new HashSet();
		Method[] methods = impl.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String attr = m.getName().substring(Math.min(3, m.getName().length())).toLowerCase();
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())
					|| !AbstractTagImpl.class.isAssignableFrom(m.getDeclaringClass()) || m.getDeclaringClass() == AbstractTagImpl.class
					|| !done.add(attr))
				continue;
			Class type = m.getParameterTypes()[0];
			StringBuffer value = translateAttribute(tag, attr);
			String arg;
			if (type == String.class)
				arg = "SmOp._str(" + value + ")";
			else if (value == null && type.isPrimitive())
				continue;
			else if (type == boolean.class)
				arg = "SmCast._booleanValue(" + value + ")";
			else if (type == int.class)
				arg = "SmCast._intValue(" + value + ")";
			else if (type == double.class)
				arg = "SmCast._doubleValue(" + value + ")";
			else if (type == Object.class)
				arg = String.valueOf(value);
			else
				arg = "(" + type.getName().replace('$', '.') + ") " + value;
			setters.append(var).append('.').append(m.getName()).append('(').append(arg).append(");\n");
		}
		replaces.put("class", impl.getName().replace('$', '.'));
		replaces.put("tagname", "cf" + tag.getTagName());
		replaces.put("setters", setters);
		if (!tag.hasChildren())
			return TransTemplater.getInstance().fillTemplate("tagimpl", replaces, tag.getBeginLine(), tag.getBeginColumn());
		replaces.put("body", translateBody(tag));
		return TransTemplater.getInstance().fillTemplate("tagimpl_body", replaces, tag.getBeginLine(), tag.getBeginColumn());
	}
}
