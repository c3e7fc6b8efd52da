package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CF array: a 0-based java List; getElement/defineVar and the CF functions below take CF positions
 * (1..ArrayLen), position n being index n-1. QueryColumn reads rows by number: get(row) is index row-1.
 */
public class SmithArray extends ArrayList implements SmithComplexVariable {

	static final long serialVersionUID = 2805512357096370431L;

	private int dimension = 1;

	public SmithArray() {
	}

	public SmithArray(int dimension) {
		this.dimension = dimension;
	}

	/**
	 * The element at CF position key, or null when key is no position of this array (or the slot
	 * was never set).
	 */
	public Object getElement(String key) {
		int pos = position(key);
		// size() is called virtually: a QueryColumn loads all its rows first.
		return (pos > 0 && pos <= size()) ? super.get(pos - 1) : null;
	}

	/**
	 * a[n] = v grows the array to n (new slots stay undefined); a[n][m] or a[n].k creates the
	 * missing level as an array or a struct, as SmithStruct.defineVar does.
	 */
	public Object defineVar(List propSequence, Object value) {
		String key = (String) propSequence.get(0);
		int pos = position(key);
		if (pos < 1)
			throw new ExpressionException(new ErrMsg("error.list.index_out_of_range", key, new Integer(1), new Integer(size())));
		while (size() < pos)
			add(null);
		int size = propSequence.size();
		if (size == 1) {
			set(pos - 1, value);
			return value;
		}
		Object next = get(pos - 1);
		if (next == null) {
			next = position((String) propSequence.get(1)) != 0 ? new SmithArray(dimension > 1 ? dimension - 1 : 1) : new SmithStruct();
			set(pos - 1, next);
		} else if (!(next instanceof SmithComplexVariable))
			throw new ExpressionException(new ErrMsg("error.expression.not_complex_variable", key, getClass().getName()));
		return ((SmithComplexVariable) next).defineVar(propSequence.subList(1, size), value);
	}

	/**
	 * The integer in key, or 0 when key is not an integer.
	 */
	private static int position(String key) {
		try {
			return Integer.parseInt(key.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void checkPosition(int pos, int max) {
		if (pos < 1 || pos > max)
			throw new ExpressionException(new ErrMsg("error.list.index_out_of_range", new Integer(pos), new Integer(1), new Integer(max)));
	}

	/**
	 * The elements in order. size() comes first: it makes a QueryColumn load all its rows, whose
	 * get(int) takes row numbers.
	 */
	private static Object[] values(List array) {
		return array.size() == 0 ? new Object[0] : array.toArray();
	}

	public static boolean ArrayAppend(List array, Object value) {
		array.add(value);
		return true;
	}

	public static double ArrayAvg(List array) {
		int len = array.size();
		return len == 0 ? 0 : ArraySum(array) / len;
	}

	public static boolean ArrayClear(List array) {
		array.clear();
		return true;
	}

	public static boolean ArrayDeleteAt(List array, int position) {
		checkPosition(position, array.size());
		array.remove(position - 1);
		return true;
	}

	/**
	 * position may be ArrayLen + 1, which appends.
	 */
	public static boolean ArrayInsertAt(List array, int position, Object value) {
		checkPosition(position, array.size() + 1);
		array.add(position - 1, value);
		return true;
	}

	public static boolean ArrayIsEmpty(List array) {
		return array.isEmpty();
	}

	public static int ArrayLen(List array) {
		return array.size();
	}

	/**
	 * 0 for an empty array; the elements must be numeric.
	 */
	public static double ArrayMax(List array) {
		double max = 0;
		Object[] values = values(array);
		for (int i = 0; i < values.length; i++) {
			double d = SmCast._doubleValue(values[i]);
			max = (i == 0 || d > max) ? d : max;
		}
		return max;
	}

	public static double ArrayMin(List array) {
		double min = 0;
		Object[] values = values(array);
		for (int i = 0; i < values.length; i++) {
			double d = SmCast._doubleValue(values[i]);
			min = (i == 0 || d < min) ? d : min;
		}
		return min;
	}

	public static SmithArray ArrayNew(int dimension) {
		if (dimension < 1 || dimension > 3)
			throw new ExpressionException(new ErrMsg("error.func.invalid_argument_range", "ArrayNew", "1", String.valueOf(dimension), "1", "3"));
		return new SmithArray(dimension);
	}

	public static boolean ArrayPrepend(List array, Object value) {
		array.add(0, value);
		return true;
	}

	/**
	 * Grows the array to at least size elements; new slots stay undefined. Never shrinks.
	 */
	public static boolean ArrayResize(List array, int size) {
		while (array.size() < size)
			array.add(null);
		return true;
	}

	/**
	 * Sets positions from..to (grown as needed) to value.
	 */
	public static boolean ArraySet(List array, int from, int to, Object value) {
		checkPosition(from, to);
		ArrayResize(array, to);
		for (int i = from; i <= to; i++)
			array.set(i - 1, value);
		return true;
	}

	/**
	 * sortType numeric, text or textnocase; sortOrder asc (also "") or desc.
	 */
	public static boolean ArraySort(List array, String sortType, String sortOrder) {
		Collections.sort(array, new ElementComparator(null, sortOrder, sortType));
		return true;
	}

	public static boolean ArraySort(List array, String sortType) {
		return ArraySort(array, sortType, "asc");
	}

	public static double ArraySum(List array) {
		double sum = 0;
		Object[] values = values(array);
		for (int i = 0; i < values.length; i++)
			sum += SmCast._doubleValue(values[i]);
		return sum;
	}

	public static boolean ArraySwap(List array, int position1, int position2) {
		checkPosition(position1, array.size());
		checkPosition(position2, array.size());
		Collections.swap(array, position1 - 1, position2 - 1);
		return true;
	}

	/**
	 * Joins the elements with the whole delimiter string; undefined slots give "".
	 */
	public static String ArrayToList(List array, String delimiter) {
		StringBuffer sb = new StringBuffer();
		Object[] values = values(array);
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(delimiter);
			sb.append(SmCast._stringValue(values[i]));
		}
		return sb.toString();
	}

	public static String ArrayToList(List array) {
		return ArrayToList(array, ",");
	}

	/**
	 * Copies nested arrays too (CF arrays are values); other elements are shared.
	 */
	public static SmithArray Copy(SmithArray array) {
		SmithArray copy = new SmithArray(array.dimension);
		Object[] values = values(array);
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			copy.add(value instanceof SmithArray ? Copy((SmithArray) value) : value);
		}
		return copy;
	}

	public static boolean IsArray(Object value) {
		return value instanceof SmithArray;
	}

	public static boolean IsArray(Object value, int dimension) {
		return value instanceof SmithArray && ((SmithArray) value).dimension == dimension;
	}
}
