package com.alvevel.smith.translator.handlers;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.PageTranslator;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the tag handlers: a handler turns one tag into Java statements, mostly by filling a
 * template of templates.cfg. The PageTranslator creates one handler per tag and binds itself.
 */
public abstract class TagHandler {
	private PageTranslator translator;

	public void setTranslator(PageTranslator translator) {
		this.translator = translator;
	}

	public abstract StringBuffer translate(Node node);

	/** A new map holding "uid", a name suffix unique in the page for the template's locals. */
	protected HashMap<String, Object> createReplacesMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", String.valueOf(translator.newUid()));
		return map;
	}

	/** Empties the map in place, keeping its "uid". */
	protected void clearReplacesMap(Map<String, Object> map) {
		Object uid = map.get("uid");
		map.clear();
		map.put("uid", uid);
	}

	/** Java expression (an Object) of the attribute's value, or null when the tag has no such attribute. */
	protected StringBuffer translateAttribute(ASTcftag tag, String attrName) {
		Node value = tag.getAttribute(attrName);
		return (value == null) ? null : new StringBuffer(translator.expression(value));
	}

	/** The statements of the tag's body (empty if none). */
	protected StringBuffer translateBody(ASTcftag tag) {
		return translator.body(tag);
	}

	/** The statements of the node's children, each ending in ';' or '}'. */
	protected StringBuffer translateBodyEnsureSemicolons(Node node) {
		return translator.body(node);
	}

	/** One statement. */
	protected StringBuffer translateNode(Node node) {
		return translator.statement(node);
	}

	protected StringBuffer addSemicolonIfNotExists(StringBuffer code) {
		String text = code.toString().trim();
		if (!text.endsWith(";") && !text.endsWith("}"))
			code.append(';');
		return code;
	}

	protected PageTranslator getTranslationContext() {
		return translator;
	}
}
