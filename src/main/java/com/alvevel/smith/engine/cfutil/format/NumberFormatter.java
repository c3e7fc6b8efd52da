package com.alvevel.smith.engine.cfutil.format;

import com.alvevel.smith.engine.cfutil.SmithString;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Converts a CF-style number mask into a DecimalFormat pattern and applies the sign, bracket,
 * currency and justification flags around the result.
 */
public class NumberFormatter {
    private static int JUSTIFY_LEFT = 0;
    private static int JUSTIFY_CENTER = 1;
    private static int JUSTIFY_RIGHT = 2;

    private static void justify(StringBuffer text, int justification, int width) {
        String str = text.toString();

        if (justification == JUSTIFY_LEFT) {
            str = SmithString.Ljustify(str, width);
        } else if (justification == JUSTIFY_CENTER) {
            str = SmithString.Cjustify(str, width);
        } else if (justification == JUSTIFY_RIGHT) {
            str = SmithString.Rjustify(str, width);
        }

        // The buffer is refilled in place, so the caller's reference holds the justified text.
        text.setLength(0);
        text.append(str);
    }

    /*
    Formats a number according to a CF-style mask:
    "_" and "9" are digit placeholders ("_" becomes "0" when the mask contains a "0").
    "0" places a digit, preserving zeros.
    "." or "^" marks the decimal point; only the first one is used.
    "," turns on grouping.
    "$" prefixes the locale's currency symbol.
    "(" or ")" wraps negative values in brackets.
    "+" prefixes "+" to positive and "-" to negative values.
    "-" prefixes a space to positive and "-" to negative values.
    "L" left justifies, "C" centers the result within the mask's length; right justified otherwise.
    */
    public static String formatNumber(double value, String mask, Locale locale) {
        boolean paren = false;  // whether to include brackets (around negative)
        boolean dollar = false; // whether to include $
        boolean includeCommas = false;
        boolean encounteredDecimalPoint = false;

        char signPositionFlag = ' ';
        int justification = JUSTIFY_RIGHT;
        char ch;
        boolean deleteChar;
        // Taken before '_' replacement and flag removal, so the justification width is the full
        // original mask, including letters like L, $ or commas.
        int maskLen = mask.length();

        // The replacement runs before the scan, so every '_' becomes a literal '0' and is kept on
        // both sides of the decimal point.
        if (mask.indexOf('0') != -1) // replace all '_'s with '0's
            mask = mask.replace('_', '0');

        StringBuffer maskAsStringBuf = new StringBuffer(mask);
        int index = 0;
        while (index < maskAsStringBuf.length()) {
            ch = maskAsStringBuf.charAt(index);
            deleteChar = true;

            if (ch == '_' || ch == '9') {
                // Before the point a placeholder becomes an optional '#'; after it, a fixed '0'.
                // Example: "9.99" becomes "#.00", so 3.5 formats as "3.50".
                maskAsStringBuf.setCharAt(index, (encounteredDecimalPoint ? '0' : '#'));
                deleteChar = false; // they've since been changed to '0' or '#'                
            } else if (ch == '0') {
                deleteChar = false;
            } else if (ch == '.') {
                if (!encounteredDecimalPoint) {
                    deleteChar = false;
                    encounteredDecimalPoint = true;
                }
            } else if (ch == '(' || ch == ')') {
                paren = true;
            } else if (ch == '+' || ch == '-') {
                signPositionFlag = ch;
            } else if (ch == ',') {
                includeCommas = true;
            } else if (ch == 'L') {
                justification = JUSTIFY_LEFT;
            } else if (ch == 'C') {
                justification = JUSTIFY_CENTER;
            } else if (ch == '$') {
                dollar = true;
            } else if (ch == '^') {
                if (!encounteredDecimalPoint) {
                    deleteChar = false;
                    maskAsStringBuf.setCharAt(index, '.');
                    encounteredDecimalPoint = true;
                }
            }

            // After a deletion the next character shifts into index, so index only advances when
            // the character is kept.
            if (deleteChar)
                maskAsStringBuf.deleteCharAt(index);
            else
                index++;
        }

        mask = new String(maskAsStringBuf);

        // Get the locale's number format
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(locale);

        // Apply the cleaned-up mask as the pattern (it has no ',' left, so grouping comes after)
        numberFormat.applyPattern(mask);
        numberFormat.setRoundingMode(java.math.RoundingMode.HALF_UP);

        if (includeCommas) {
            numberFormat.setGroupingUsed(true);
            numberFormat.setGroupingSize(3);
        }

        // The absolute value is formatted so the sign and brackets come only from addDecorations.
        StringBuffer formattedNumBuf = new StringBuffer(numberFormat.format(Math.abs(value)));
        addDecorations(formattedNumBuf, value, locale, signPositionFlag, dollar, paren);

        justify(formattedNumBuf, justification, maskLen);

        return formattedNumBuf.toString();
    }

    private static void addDecorations(StringBuffer source,
            double value,
            Locale locale,
            char signPositionFlag,
            boolean dollar,
            boolean paren) {
        // Zero matches neither branch, so it never gets a sign or a leading space.
        if (value < 0) {
            if (paren) {
                source.insert(0, '(');
                source.append(')');
            }

            if (!paren || signPositionFlag == '+' || signPositionFlag == '-')
                source.insert(0, '-');
        } else if (value > 0) {
            if (signPositionFlag == '+')
                source.insert(0, '+');
            else if (signPositionFlag == '-')
                source.insert(0, ' ');
        }

        // Added last so the currency symbol precedes any sign or bracket, as in "$-12".
        if (dollar) {
            String currSymbol = NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale);
            source.insert(0, currSymbol);
        }
    }
}
