/*
 * Converts loosely typed CF values to Java primitives, strings and declared parameter types.
 * _doubleValue is the common numeric path: _intValue, the fallback of _booleanValue and most
 * branches of _convert go through it or _parseNumber. _parseNumber turns unparsable text into an
 * ExpressionException that names the target type. _getActualParams and _convert adapt argument
 * arrays for reflective calls by dispatching on each declared Class.
 */
package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.db.QueryColumn;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.util.Date;

/**
 * Conversions between CF values. Booleans: null and "" are false; "true"/"yes" and "false"/"no" in
 * any case; numbers (and numeric strings) are true when not zero. Numbers: numeric strings, and
 * booleans as 1/0. Strings: null is "", whole doubles print without ".0".
 */
public class SmCast {

    public static boolean _booleanValue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            // Any non-zero number is true, NaN included, since NaN != 0.
            return ((Number) value).doubleValue() != 0;
        }
        String str = value.toString().trim();
        if (str.length() == 0 || "false".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str)) {
            return false;
        }
        if ("true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str)) {
            return true;
        }
        // Only text that is none of the words reaches here: "2" is true, "0.0" is false and "abc"
        // throws.
        return _parseNumber(str, "boolean") != 0;
    }

    public static int _intValue(Object value) {
        // Numbers truncate through intValue (a Long outside the int range wraps), while other
        // values go through a double cast, so "-3.9" gives -3 and out-of-range text clamps to the
        // int limits.
        return (value instanceof Number) ? ((Number) value).intValue() : (int) _doubleValue(value);
    }

    public static double _doubleValue(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        String str = value.toString().trim();
        // The words are checked before parsing, so "yes" gives 1 and not a parse error; trimmed
        // text such as " 42 " parses to 42.
        if ("true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str)) {
            return 0;
        }
        return _parseNumber(str, "numeric");
    }

    private static double _parseNumber(String str, String type) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            throw new ExpressionException(new ErrMsg("error.expression.connot_convert_to_type", type));
        }
    }

    public static Object _nvl(Object value) {
        return (value == null) ? "" : value;
    }

    public static String _stringValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Whole values below 1e15 print as integers, so 3.0 gives "3". Larger whole values,
            // the infinities and NaN fall through to toString, so 1e15 gives "1.0E15".
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            if (d != Math.rint(d) && !Double.isNaN(d)) { // 12 significant digits: 0.1 + 0.2 gives 0.3
                // For example, 1.0/3 gives "0.333333333333".
                return new java.math.BigDecimal(d).round(new java.math.MathContext(12)).stripTrailingZeros().toPlainString();
            }
        }
        return value.toString();
    }

    public static String _stringValue(boolean value) {
        return value ? "true" : "false";
    }

    public static String _stringValue(int value) {
        return String.valueOf(value);
    }

    /**
     * Converts the arguments of a reflective call to the declared parameter types. Missing
     * arguments (or a null array) are null; null stays null for object types and is 0/false for
     * primitives.
     */
    public static Object[] _getActualParams(Class[] types, Object[] args) {
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Arguments beyond types.length are ignored.
            Object arg = (args != null && i < args.length) ? args[i] : null;
            result[i] = _convert(types[i], arg);
        }
        return result;
    }

    private static Object _convert(Class type, Object arg) {
        // A QueryColumn passes unchanged when the parameter type accepts it; otherwise the cell of
        // its current row is converted.
        if (arg instanceof QueryColumn && !type.isInstance(arg)) {
            arg = ((QueryColumn) arg).getCurrentValue(); // q.col as a value: the cell of the current row
        }
        if (arg == null && !type.isPrimitive()) {
            return null;
        }
        // isInstance is always false for primitive types, so an Integer for int.class still goes
        // through the chain below and is boxed again.
        if (type.isInstance(arg)) {
            return arg;
        }
        // A null reaching here has a primitive target and becomes 0, false or the zero character
        // through the SmCast defaults.
        if (type == String.class) {
            return _stringValue(arg);
        } else if (type == int.class || type == Integer.class) {
            return new Integer(_intValue(arg));
        } else if (type == double.class || type == Double.class) {
            return new Double(_doubleValue(arg));
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(_booleanValue(arg));
        } else if (type == long.class || type == Long.class) {
            return new Long((arg instanceof Number) ? ((Number) arg).longValue() : (long) _doubleValue(arg));
        } else if (type == float.class || type == Float.class) {
            return new Float(_doubleValue(arg));
        } else if (type == short.class || type == Short.class) {
            return new Short((short) _intValue(arg));
        } else if (type == byte.class || type == Byte.class) {
            return new Byte((byte) _intValue(arg));
        } else if (type == char.class || type == Character.class) {
            String str = _stringValue(arg);
            return new Character(str.length() > 0 ? str.charAt(0) : '\0');
        } else if (type == SmithDateTime.class && arg instanceof String) {
            return new SmithDateTime((String) arg);
        } else if (type == SmithDateTime.class && arg instanceof Date) {
            return new SmithDateTime(arg);
        }
        throw new ExpressionException(new ErrMsg("error.expression.connot_convert_to_type", type.getName()));
    }
}
