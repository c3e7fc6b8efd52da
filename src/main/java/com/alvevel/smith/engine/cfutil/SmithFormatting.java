/*
 * Implements the number, currency, padding and HTML-escaping formatting functions of the
 * expression language. Each method transforms only its arguments. The LS variants with a mask or a
 * currency type take the locale from SmithSystem.GetLocale(context); the others use Locale.US or
 * the JVM default locale. Both htmlCodeFormat overloads and htmlEditFormat share the private
 * escapeHtml, which appends into a StringBuffer supplied by the caller.
 */
package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.cfutil.format.NumberFormatter;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import jodd.format.Printf;

/**
 * <p>
 * Emulacion de utilidades para CF
 * (parte correspondiente al apartado Formateo)
 * </p>
 */

public class SmithFormatting {

  // Sustituye los caracteres <,>,& y " por las entidades HTML: &lt;, &gt;, &amp; y &quot;
  // y elimina los retornos de carro
  private static void escapeHtml(String in, StringBuffer out) {
    // Single quotes pass through unchanged and carriage returns are dropped, so CRLF line ends
    // become LF. Example: a<b\r\n gives a&lt;b\n.
    int length = in.length();
    for (int i = 0; i < length; i++) {
      char ch = in.charAt(i);
      switch (ch) {
        case '<':
          out.append("&lt;");
          break;
        case '>':
          out.append("&gt;");
          break;
        case '&':
          out.append("&amp;");
          break;
        case '"':
          out.append("&quot;");
          break;
        case '\'':
          out.append("\'");
          break;
        case '\r':
          break;
        default:
          out.append(ch);
          break;
      }
    }
  }

  public static String decimalFormat(double number) {
    // Uses US separators and two decimals, rounded half up: 1234.567 gives 1,234.57.
    return String.format(Locale.US, "%,.2f", number);
  }

  /**
   * Two decimals with grouping, a negative amount in brackets: -1234.5 gives ($1,234.50).
   */
  public static String dollarFormat(double number) {
    StringBuffer amtString = new StringBuffer().append("$").append(String.format(Locale.US, "%,.2f", Math.abs(number)));
    return number < 0 ? "(" + amtString + ")" : amtString.toString();
  }

  /**
   * htmlCodeFormat(string, version);
   */

  public static String htmlCodeFormat(String str, double version) {
    // The escaped text is wrapped in PRE tags: a<b gives <PRE>a&lt;b</PRE>.
    StringBuffer thisText = new StringBuffer(str.length());
    thisText.append("<PRE>");
    escapeHtml(str, thisText);
    thisText.append("</PRE>");
    return thisText.toString();
  }

  /**
   * htmlCodeFormat(string [,version]);
   */

  public static String htmlCodeFormat(String str) {
    return htmlCodeFormat(str, 2.0);
  }

  /**
   * HTMLEditFormat(string);
   */

  public static String htmlEditFormat(String str) {
    // Same escaping as htmlCodeFormat without the PRE wrapper, so a "b" gives a &quot;b&quot;.
    StringBuffer thisText = new StringBuffer(str.length());
    escapeHtml(str, thisText);
    return thisText.toString();
  }

  /**
   * Pads on the right with spaces up to length. When the text is already that long or longer, diff
   * is zero or negative and the text comes back unchanged, never truncated: ("ab", 4) gives "ab
   * ".
   */
  public static String LJustify(String variable, int length) {
    int diff = length - variable.length();
    for (int i = 0; i < diff; i++) {
      variable += " ";
    }
    return variable;
  }

  public static String NumberFormat(double num, String parseo) {
    return NumberFormatter.formatNumber(num, parseo, Locale.US);
  }

  public static String NumberFormat(double number) {
    // The pattern has no fraction digits, so the value is rounded half up to a whole number:
    // 1234567.5 gives 1,234,568. Separators come from the JVM default locale.
    DecimalFormat numFormat = new DecimalFormat("#,###");
    numFormat.setGroupingSize(3);
    numFormat.setRoundingMode(java.math.RoundingMode.HALF_UP);
    return numFormat.format(number);
  }

  public static String LSNumberFormat(double number, String parseo, SmithContext context) {
    // Same mask handling as NumberFormat with a mask, but with the context's locale instead of
    // Locale.US.
    return NumberFormatter.formatNumber(number, parseo, SmithSystem.GetLocale(context));
  }

  public static String LSNumberFormat(double number, SmithContext context) {
    // Formats like NumberFormat(number), so the separators follow the JVM default locale rather
    // than the context's locale.
    return NumberFormat(number);
  }

  public static String ParagraphFormat(String paragraph) {
    return SmithString.ParagraphFormat(paragraph);
  }

  /**
   * Pads on the left with spaces and never truncates: ("ab", 4) gives "  ab".
   */
  public static String RJustify(String variable, int length) {
    int diff = length - variable.length();
    for (int i = 0; i < diff; i++) {
      variable = " " + variable;
    }
    return variable;
  }

  /**
   * Numeric text is false only when it equals zero, so "0.0" and "-0" give false and "2" gives
   * true. Any other text is converted by SmCast._booleanValue.
   */
  public static boolean YesNoFormat(String test) {
    try {
      double val = Double.parseDouble(test);
      if (val == 0.0)
        return false;
      else
        return true;
    } catch (NumberFormatException e) {
      return SmCast._booleanValue(test);
    }
  }

  public static String LSCurrencyFormat(double number, String type,
                                        SmithContext context) {
    // Normalizing first lets " Local " match the "local" branch. The normalized value is also what
    // an error reports.
    type = type.trim().toLowerCase();
    Locale locale = SmithSystem.GetLocale(context);

    // Formats as currency, then removes the currency symbol and trims. For US English, 1234.5
    // gives $1,234.50 and then 1,234.50.
    if ("none".equals(type)) {
      NumberFormat currencyFormat = DecimalFormat
              .getCurrencyInstance(locale);
      String formattedNumber = currencyFormat.format(number);
      return formattedNumber
              .replace(
                      currencyFormat.getCurrency().getSymbol(locale),
                      "").trim();
    }

    if ("local".equals(type))
      return NumberFormat.getCurrencyInstance(locale).format(number);

    // Puts the currency code in front of the symbol-free amount, so for US English 1234.5 gives
    // USD 1,234.50.
    if ("international".equals(type)) {
      NumberFormat currencyFormat = NumberFormat
              .getCurrencyInstance(locale);
      Currency thisCurrency = currencyFormat.getCurrency();
      String formattedNumber = currencyFormat.format(number);
      return thisCurrency.getCurrencyCode()
              + " "
              + formattedNumber
              .replace(
                      currencyFormat.getCurrency().getSymbol(
                              locale), "").trim();
    }

    // Any type other than none, local or international ends here.
    throw new ExpressionException(new ErrMsg(
            "error.func.wrong_currency_type", type));
  }

  public static String LSEuroCurrencyFormat(double number, String type,
                                            SmithContext context) {
    // Shares all behavior with LSCurrencyFormat, including the locale and the accepted types.
    return LSCurrencyFormat(number, type, context);
  }

  public static String LSCurrencyFormat(double number, SmithContext context) {
    // With no type given, the local form applies and the result keeps the currency symbol.
    return LSCurrencyFormat(number, "local", context);
  }

}
