/*
 * Compiles each expression text into a page class once, caches the instance by its text and runs
 * it in the given context; parse failures become expression errors and other checked throwables
 * gain a CFML location.
 */
package com.alvevel.smith.engine.el;

import com.alvevel.smith.cfission.ParseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.pages.PageUtil;
import com.alvevel.smith.translator.PageTranslator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Evaluates CFML expressions built at run time (Evaluate, IIf): the expression is parsed,
 * translated and compiled like a page, and the compiled expression is kept for its text.
 */
public class Evaluator {
	private static int count;
	/**
	 * Access-ordered, so removeEldestEntry drops the least recently evaluated text once a put
	 * brings the size to 501.
	 */
	private static final Map compiled = Collections.synchronizedMap(new LinkedHashMap(64, 0.75f, true) {
		static final long serialVersionUID = 1L;

		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > 500;
		}
	});

	public static Object evaluate(String expression, SmithContext context) {
		PageUtil.Page page = (PageUtil.Page) compiled.get(expression);
		try {
			if (page == null) {
				String name;
				synchronized (Evaluator.class) {
					// Incremented under the class lock so concurrent misses get distinct class
					// names.
					name = "SmithExpression" + (++count);
				}
				String source = PageTranslator.translateExpression(expression, name);
				page = (PageUtil.Page) PageUtil.define(name, PageUtil.compile(name, source, null)).newInstance();
				compiled.put(expression, page);
			}
			return page.run(context);
		} catch (ParseException e) {
			throw new ExpressionException(new ErrMsg("error.translate.syntax", e.getMessage()));
		} catch (RuntimeException e) {
			// Unchecked throwables pass unchanged; only checked ones are located.
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw PageUtil.located(t);
		}
	}
}
