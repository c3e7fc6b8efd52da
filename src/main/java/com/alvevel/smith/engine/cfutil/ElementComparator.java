/*
 * Compares two items by a value taken from each: a Map.Entry gives its value, anything else is
 * used as itself, and that value is then walked down the path keys. The constructor checks and
 * normalises the sort type and order once, and compare reuses them for every pair.
 */
package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders values, or the values of Map.Entry items (StructSort), optionally by the sub-element at
 * path ("a.b") inside each value. sortType numeric, text or textnocase; sortOrder asc or desc (an
 * empty or null one is asc).
 */
public class ElementComparator implements Comparator {

	private String[] path;
	private boolean descending;
	private String sortType;

	public ElementComparator(String path, String sortOrder, String sortType) {
		this.path = SmithStruct.tokenizePropertyName(path == null ? "" : path);
		this.sortType = (sortType == null || sortType.length() == 0) ? "text" : sortType.toLowerCase();
		if (!"numeric".equals(this.sortType) && !"text".equals(this.sortType) && !"textnocase".equals(this.sortType))
			throw new ExpressionException(new ErrMsg("error.func.invalid_argument_value", "sort", sortType));
		descending = "desc".equalsIgnoreCase(sortOrder);
		// Any order other than desc or asc in either case, empty or null, is rejected, so
		// descending is true only for desc.
		if (!descending && sortOrder != null && sortOrder.length() > 0 && !"asc".equalsIgnoreCase(sortOrder))
			throw new ExpressionException(new ErrMsg("error.func.invalid_argument_value", "sort", sortOrder));
	}

	public int compare(Object o1, Object o2) {
		Object v1 = value(o1);
		Object v2 = value(o2);
		int result;
		if ("numeric".equals(sortType))
			result = Double.compare(SmCast._doubleValue(v1), SmCast._doubleValue(v2));
		else if ("text".equals(sortType))
			result = SmCast._stringValue(v1).compareTo(SmCast._stringValue(v2));
		else
			result = SmCast._stringValue(v1).compareToIgnoreCase(SmCast._stringValue(v2));
		return descending ? -result : result;
	}

	private Object value(Object o) {
		Object value = (o instanceof Map.Entry) ? ((Map.Entry) o).getValue() : o;
		// The walk stops at the first value that is not a Map. With path tokens a and b, the value
		// {a: 5} yields 5, and a missing key yields null, which is then what gets compared.
		for (int i = 0; i < path.length && value instanceof Map; i++)
			value = ((Map) value).get(path[i]);
		return value;
	}
}
