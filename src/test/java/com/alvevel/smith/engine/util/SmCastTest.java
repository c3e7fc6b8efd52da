/*
 * Unit checks for SmCast's loose conversions: booleans from words and numbers, numbers from text
 * and booleans, strings from null and doubles, and argument arrays shaped to declared parameter
 * types.
 */
package com.alvevel.smith.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvevel.smith.engine.exception.ExpressionException;

import org.junit.Test;

public class SmCastTest {

    @Test
    public void booleanWordsNumbersAndNull() {
        assertTrue(SmCast._booleanValue("YES"));
        assertTrue(SmCast._booleanValue(" True "));
        // Any nonzero number counts as true, including negative and fractional values given as
        // text.
        assertTrue(SmCast._booleanValue("-2.5"));
        assertTrue(SmCast._booleanValue(new Integer(1)));
        assertFalse(SmCast._booleanValue("no"));
        assertFalse(SmCast._booleanValue("0"));
        // An empty string and null give false rather than an error, unlike "maybe" below.
        assertFalse(SmCast._booleanValue(""));
        assertFalse(SmCast._booleanValue(null));
    }

    @Test
    public void notABooleanIsAnExpressionError() {
        try {
            SmCast._booleanValue("maybe");
            fail();
        } catch (ExpressionException e) {
            assertEquals("expression", e.getExceptionType());
        }
    }

    @Test
    public void numbersFromTextAndBooleans() {
        // Text is trimmed and truncated toward zero, so " 3.9 " gives 3, not 4.
        assertEquals(3, SmCast._intValue(" 3.9 "));
        assertEquals(1, SmCast._intValue("yes"));
        assertEquals(0, SmCast._intValue(null));
        assertEquals(2.5, SmCast._doubleValue("2.5"), 0);
        assertEquals(0, SmCast._doubleValue(Boolean.FALSE), 0);
    }

    @Test
    public void stringsOfNullAndWholeDoubles() {
        assertEquals("", SmCast._stringValue((Object) null));
        // A whole double prints without ".0".
        assertEquals("3", SmCast._stringValue(new Double(3.0)));
        assertEquals("3.25", SmCast._stringValue(new Double(3.25)));
        // As a double, 0.1 + 0.2 is 0.30000000000000004; the string form rounds that away to
        // "0.3".
        assertEquals("0.3", SmCast._stringValue(new Double(0.1 + 0.2)));
        assertEquals("", SmCast._nvl(null));
    }

    @Test
    public void actualParamsFollowTheDeclaredTypes() {
        // Three arguments for four parameters: each is converted to its declared type ("7" to 7,
        // 2.0 to "2", "no" to false), and the missing fourth stays null.
        Object[] params = SmCast._getActualParams(new Class[] {int.class, String.class, boolean.class, Object.class},
                new Object[] {"7", new Double(2.0), "no"});
        assertArrayEquals(new Object[] {new Integer(7), "2", Boolean.FALSE, null}, params);
        // A null argument array with no parameters gives an empty array, not null.
        assertEquals(0, SmCast._getActualParams(new Class[0], null).length);
    }
}
