package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.util.StringTokenizer;

/**
 * Emulacion de utilidades para CF (parte correspondiente al apartado Listas)
 */
public class SmithList {

  public static final String DEFAULT_SEPARATOR = ",";

  /**
   *  ListAppend(list, value [,delimiters])
   * */
  public static String ListAppend(String list, String newElement,
      String delim) {
    // Only the first delimiter character is used: ("a,b", "c", ";,") gives "a,b;c". An empty
    // delimiter returns the list without the new element.
    if (delim.length() == 0)
      return list;

    // An empty list yields the element alone, with no leading delimiter.
    if (list.length() == 0)
      return newElement;

    return list + delim.charAt(0) + newElement;
  }

  /**
   * ListAppend(list, value [,delimiters])
   * */
  public static String ListAppend(String list, String newElement) {
    return ListAppend(list, newElement, DEFAULT_SEPARATOR);
  }

  /**
   * ListChangeDelims(list, new_delimiter)
   * */
  public static String ListChangeDelims(String list, String newDelimiter) {
    return ListChangeDelims(list, newDelimiter, DEFAULT_SEPARATOR);
  }

  /**
   * ListChangeDelims(list, new_delimiter, old_delimiter)
   * */
  public static String ListChangeDelims(String list, String newDelimiter,
      String oldDelimiter) {
    // StringTokenizer treats every character of oldDelimiter as a delimiter and skips empty
    // elements, so ("a,,b,", "|") gives "a|b".
    StringTokenizer theLectura = new StringTokenizer(list, oldDelimiter);
    boolean isStart = true;
    StringBuffer theSalida = new StringBuffer(list.length());
    while (theLectura.hasMoreTokens()) {
      if (!isStart)
        theSalida.append(newDelimiter);
      theSalida.append(theLectura.nextToken());
      isStart = false;
    }
    return theSalida.toString();
  }

  /**
   * ListContains(list, substring [, delimiter ])
   * */
  public static int ListContains(String list, String value, String delimiter) {
    // Returns the 1-based position of the first element that contains the value: ("ab,cd", "c") gives 2.
    if ("".equals(value))
      return 0;

    StringTokenizer theLectura = new StringTokenizer(list, delimiter);
    int resultado = 0;
    while (theLectura.hasMoreTokens()) {
      String entrada = theLectura.nextToken();
      if (entrada.indexOf(value) >= 0)
        return resultado + 1;
      resultado++;
    }

    return 0;
  }

  /**
   * ListContains(list, substring [, delimiter ])
   * */
  public static int ListContains(String list, String value) {
    return ListContains(list, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListContainsNoCase (list, substring [, delimiter ])
   * */
  public static int ListContainsNoCase(String list, String value,
      String delimiter) {
    // Only the list and value are upper-cased; the delimiter is used as given.
    return ListContains(list.toUpperCase(), value.toUpperCase(), delimiter);
  }

  /**
   * ListContainsNoCase(list, substring [, delimiter ])
   * */
  public static int ListContainsNoCase(String list, String value) {
    return ListContainsNoCase(list, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListDeleteAt(list, position [, delimiter ])
   * */
  public static String ListDeleteAt(String list, int position, String delimiter) {
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    int tokensCount = theValores.countTokens();

    // Si la posición proporcionada está fuera del rango permitido devolvemos "-1"
    if (position < 1 || position > tokensCount)
      return "-1";

    int posToken = 0;
    boolean flagIgnorar = false;
    boolean isEsUltimo = (position == tokensCount);
    StringBuffer buff = new StringBuffer(list.length());
    // This second pass returns delimiters as tokens, so the surviving ones keep their original
    // characters.
    theValores = new StringTokenizer(list, delimiter, true);
    while (theValores.hasMoreTokens()) {
      String element = theValores.nextToken();
      boolean isDelim = (element.length() == 1 && delimiter.indexOf(element) >= 0);
      if (isDelim) {
        // Every delimiter after the removed element, up to the next element, is dropped, while
        // those before it are kept, unless it is the last one. ("a,,b,c", 1) gives "b,c",
        // ("a,b,c", 2) gives "a,c" and ("a,b,c", 3) gives "a,b".
        if (flagIgnorar || (isEsUltimo && posToken == position - 1))
          continue;
        else
          buff.append(element);
      } else {
        posToken++;
        flagIgnorar = (posToken == position);
        if (flagIgnorar)
          continue;
        else
          buff.append(element);
      }
    }
    return buff.toString();
  }

  /**
   * ListDeleteAt(list, position [, delimiter ])
   * */
  public static String ListDeleteAt(String list, int position) {
    return ListDeleteAt(list, position, DEFAULT_SEPARATOR);
  }

  /**
   * ListFind(list, value [, delimiter ])
   * */
  public static int ListFind(String list, String value, String delimiter) {
    // Uses case-sensitive, untrimmed equality. Returns the 1-based position of the first match, or
    // 0 if absent. Empty elements never occur, so "" is never found.
    StringTokenizer theLectura = new StringTokenizer(list, delimiter);
    int resultado = 0;
    while (theLectura.hasMoreTokens()) {
      String entrada = theLectura.nextToken();
      if (entrada.equals(value))
        return resultado + 1;
      resultado++;
    }
    return 0;
  }


  /**
   * ListFind(list, value [, delimiter ])
   * */
  public static int ListFind(String list, String value) {
    return ListFind(list, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListFindNoCase(list, value [, delimiter ])
   * */
  public static int ListFindNoCase(String list, String value, String delimiter) {
    // The delimiter is upper-cased along with the list, so letter delimiters still split the
    // upper-cased text.
    return ListFind(list.toUpperCase(), value.toUpperCase(), delimiter.toUpperCase());
  }

  /**
   * ListFirst(list [, delimiter ])
   * */
  public static String ListFirst(String list, String delimiter) {
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    // Leading delimiters are skipped, so ",,a,b" gives "a". A list with no elements gives "".
    return (theValores.hasMoreTokens()) ? theValores.nextToken() : "";
  }

  /**
   * SmithList.ListFirst("1,2,3") -- resultado: 1
   *
   * ListFirst(list [, delimiter ])
   * */
  public static String ListFirst(String list) {
    return ListFirst(list, DEFAULT_SEPARATOR);
  }

  /**
   * ListFindNoCase(list, value [, delimiter ])
   * */
  public static int ListFindNoCase(String list, String value) {
    return ListFindNoCase(list, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListGetAt(list, position [, delimiter ])
   * */
  public static String ListGetAt(String list, int position, String delim) {
    StringTokenizer tokenizer = new StringTokenizer(list, delim);
    // Out-of-range positions throw here, unlike ListDeleteAt, ListInsertAt and ListSetAt, which
    // return "-1". The message carries the position and the valid range from 1 to the count.
    if (position > tokenizer.countTokens() || position < 1)
      throw new ExpressionException(
              new ErrMsg(
                      "error.list.index_out_of_range",
                      new Integer(position),
                      new Integer(1),
                      new Integer(tokenizer.countTokens())));
    int i = 1;
    while (tokenizer.hasMoreTokens()) {
      String element = tokenizer.nextToken();
      if (i == position) {
        return element;
      }
      i++;
    }
    return "";
  }

  /**
   * ListGetAt(list, position [, delimiter ])
   * */
  public static String ListGetAt(String list, int position) {
    return ListGetAt(list, position, DEFAULT_SEPARATOR);
  }

  /**
   * ListInsertAt(list, position, value [, delimiter ])
   * */
  public static String ListInsertAt(String list, int position, String value,
      String delimiter) {
    // The position must name an existing element, so a value cannot be added after the last one.
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    int tokensCount = theValores.countTokens();

    // si está fuera del rango permitido devolvemos "-1"
    if (position < 1 || position > tokensCount)
      return "-1";

    int posToken = 0;
    theValores = new StringTokenizer(list, delimiter, true);
    String theSalida = "";
    String singleDelim = delimiter.substring(0, 1);
    while (theValores.hasMoreTokens()) {
      String element = theValores.nextToken();
      boolean isDelim = (element.length() == 1 && delimiter.indexOf(element) >= 0);
      if (!isDelim)
        posToken++;
      // The value goes before the element at position, followed by the first delimiter character:
      // ("a;b", 2, "x", ";") gives "a;x;b".
      if (!isDelim && posToken == position)
        theSalida += value + singleDelim;
      theSalida += element;

    }

    return theSalida;
  }

  /**
   * ListInsertAt(list, position, value [, delimiter ])
   * */
  public static String ListInsertAt(String list, int position, String value) {
    return ListInsertAt(list, position, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListLast(list [, delimiter ])
   * */
  public static String ListLast(String list, String delimiter) {
    if ("".equals(list))
      return list;

    // Trailing and repeated delimiters are ignored, so "a,b," gives "b".
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    String ultimo = "";
    while (theValores.hasMoreTokens()) {
      ultimo = theValores.nextToken();
    }
    return ultimo;
  }

  /**
   * SmithList.ListLast("1,2,3") -- resultado: 3
   * <p/>
   * ListLast(list [, delimiter ])
   * */
  public static String ListLast(String list) {
    return ListLast(list, DEFAULT_SEPARATOR);
  }

  /**
   * ListLen(list [, delimiter ])
   * */
  public static int ListLen(String list, String delimiter) {
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    // Empty elements are not counted: "a,,b" gives 2 and "" gives 0.
    return theValores.countTokens();
  }

  /**
   * ListLen(list [, delimiter ])
   * */
  public static int ListLen(String list) {
    return ListLen(list, DEFAULT_SEPARATOR);
  }

  /**
   * ListPrepend(list, value [, delimiter ])
   * Si especifica más de un delimitador, solo se utilizará el primer carácter del delimitador.
   * SmithList.ListPrepend("2,3", "1") regresa 1,2,3
   * */
  public static String ListPrepend(String list, String value, String delimiter) {

    // With several delimiter characters, only the first is used and the empty-list check is
    // skipped, so ("", "x", ";,") gives "x;".
    if (delimiter.length() > 1) {
      // Si más de un carácter de delimiter es llamado, devuelve el primer
      // caracter de delimitador utilizado al principio. No se genera ninguna excepción.
      return (value + delimiter.substring(0, 1) + list);
    } else if ("".equals(delimiter)) {
      // An empty delimiter returns the value alone and drops the list.
      return value;
    } else if ("".equals(list)) {
      return value;
    } else {
      return value + delimiter + list;
    }
  }

  // remark: ListPrepend
  public static String ListPrepend(String list, String value) {
    return ListPrepend(list, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListQualify(list, qualifier [, delimiter ] [, elements ])
   * Rodea los elementos de la lista con el calificador: todos ("all")
   * o solo los no numéricos ("char").
   * */
  public static String ListQualify(String list, String qualifier, String delimiter, String elements) {
    // The elements argument is matched ignoring case; any value other than char or all throws.
    if (elements.equalsIgnoreCase("char"))
      return ListQualifyStrings(list, qualifier, delimiter);
    else if (elements.equalsIgnoreCase("all"))
      return ListQualifyAll(list, qualifier, delimiter);
    else
      throw new ExpressionException(
              new ErrMsg(
                      "error.func.invalid_argument_value",
                      " ListQualify",
                      elements));
  }

  // Remark: ListQualify
  public static String ListQualify(String list, String qualifier, String elements) {
    return ListQualify(list, qualifier, DEFAULT_SEPARATOR, elements);
  }

  // Remark: ListQualify
  public static String ListQualify(String list, String qualifier) {
    return ListQualify(list, qualifier, DEFAULT_SEPARATOR, "all");
  }

  // ListQualify, auxiliar.
  private static String ListQualifyAll(String list, String qualifier, String delimiter) {
    // An empty qualifier returns the list untouched, original delimiters and empty elements
    // included. Otherwise the list is rebuilt with the first delimiter character and empty
    // elements disappear: ("a;;b", "'", ";") gives 'a';'b'.
    if ("".equals(qualifier))
      return list;
    String singleDelim = delimiter.substring(0, 1);
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    StringBuffer buff = new StringBuffer(list.length());
    while (theValores.hasMoreTokens()) {
      String element = theValores.nextToken();
      if (buff.length() > 0)
        buff.append(singleDelim);
      buff.append(qualifier);
      buff.append(element);
      buff.append(qualifier);
    }
    return buff.toString();
  }

  // ListQualify, auxiliar.
  private static String ListQualifyStrings(String list, String qualifier, String delimiter) {
    if ("".equals(qualifier)) return list;
    String singleDelim = delimiter.substring(0, 1);
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    StringBuffer buff = new StringBuffer(list.length());

    while (theValores.hasMoreTokens()) {
      String element = theValores.nextToken();
      if (buff.length() > 0)
        buff.append(singleDelim);
      try {
        // Anything Double.parseDouble accepts stays unquoted, including "1e3", "NaN" and " 5" with
        // surrounding spaces. ("5,x", "'") gives 5,'x'.
        Double.parseDouble(element);
        buff.append(element);
      } catch (NumberFormatException nfe) {
        buff.append(qualifier).append(element).append(qualifier);
      }
    }
    return buff.toString();
  }

  /**
   * ListRest(list [, delimiter ])
   * */
  public static String ListRest(String list, String delimiter) {
    // Delimiters come back as tokens, so the rest keeps its original delimiters. Output starts at
    // the second element, dropping the delimiters before it. "a,,b,c" gives "b,c", "a,b," gives
    // "b,", and a single element gives "".
    StringTokenizer theLectura = new StringTokenizer(list, delimiter, true);
    String theSalida = "";
    int numElement = 0;

    while (theLectura.hasMoreTokens()) {
      String entrada = theLectura.nextToken();
      boolean isDelim = (entrada.length() == 1 && delimiter.indexOf(entrada) >= 0);
      if (!isDelim)
        numElement++;
      if (numElement >= 2)
        theSalida += entrada;
    }
    return theSalida;
  }

  /**
   * SmithList.ListRest("1,2,3") -- resultado: 2,3
   * <p/>
   * ListRest(list [, delimiter ])
   * */
  public static String ListRest(String list) {
    return ListRest(list, DEFAULT_SEPARATOR);
  }


  /**
   * ListSetAt(list, position, value [, delimiter ])
   * SmithList.ListSetAt("15;88;3", 2, "test", ";")
   * */
  public static String ListSetAt(String list, int position, String value, String delimiter) {
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    int tokensCount = theValores.countTokens();

    // si está fuera del rango permitido devolvemos "-1"
    if (position > tokensCount || position < 1)
      return "-1";

    int posToken = 0;

    theValores = new StringTokenizer(list, delimiter, true);
    StringBuffer buff = new StringBuffer(list.length());
    boolean haWorkEnPrevio = false;
    boolean haSalidoDelimiter = false;
    while (theValores.hasMoreTokens()) {
      String element = theValores.nextToken();
      boolean isDelim = (element.length() == 1 && delimiter.indexOf(element) >= 0);
      if (!isDelim)
        posToken++;

      // The element at position is replaced by value, and the run of delimiters after it collapses
      // into one first delimiter character. ("15;88;3", 2, "test", ";") gives "15;test;3", and
      // ("a;;;b", 1, "x", ";") gives "x;b".
      if (posToken == position) {
        // SetAt(list, position, value)
        buff.append(value);
        posToken++; // evita volver a coincidir con la posición en los delimitadores siguientes
        haWorkEnPrevio = true;
        // Setting the last element stops here, so trailing delimiters are dropped: ("a;b;", 2,
        // "x", ";") gives "a;x".
        if (position == tokensCount) break;
        continue;
      }

      if (!isDelim && haWorkEnPrevio)
        haWorkEnPrevio = false; // ese token se fue
      if (haWorkEnPrevio && isDelim && !haSalidoDelimiter && position != tokensCount) {
        buff.append(delimiter.charAt(0)); // salio un delimiter
        haSalidoDelimiter = true;
        continue;
      }
      // si previamente habia trabajado salir en silencio.
      if (!haWorkEnPrevio) buff.append(element);
    }
    return buff.toString();
  }

  public static String ListSetAt(String list, int position, String value) {
    return ListSetAt(list, position, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListSort( list, sort_type [, sort_order[, delimiter ] ] )
   * */
  public static String ListSort(String list, String sortType, String sortOrder,
      String delimiter) {
    // Splitting drops empty elements, and the result is joined with the first delimiter character
    // only.
    SmithArray temp = ListToArray(list, delimiter);
    SmithArray.ArraySort(temp, sortType, sortOrder);
    if (delimiter.length() > 1)
      delimiter = delimiter.substring(0, 1);
    return SmithArray.ArrayToList(temp, delimiter);

  }

  /**
   * ListSort( list, sort_type [, sort_order[, delimiter ] ] )
   * */

  public static String ListSort(String list, String sortType, String sortOrder) {
    return ListSort(list, sortType, sortOrder, DEFAULT_SEPARATOR);
  }

  /**
   * ListSort( list, sort_type [, sort_order[, delimiter ] ] )
   * */

  public static String ListSort(String list, String sortType) {
    return ListSort(list, sortType, "", DEFAULT_SEPARATOR);
  }

  /**
   * ListTrim( list [, delimiter ] )
   * */
  public static String ListTrim(String list, String delimiter) {
    // Each element is trimmed, and whitespace-only elements stay as empty strings. Elements are
    // joined with the first delimiter character; an empty delimiter throws
    // StringIndexOutOfBoundsException.
    SmithArray input = ListToArray(list, delimiter);
    SmithArray salida = new SmithArray(1);
    for (int i = 0; i < input.size(); i++)
      salida.add(input.get(i).toString().trim());
    return SmithArray.ArrayToList(salida, String.valueOf(delimiter.charAt(0)));
  }

  /**
   * ListToArray(list [, delimiter ])
   * */
  public static SmithArray ListToArray(String list, String delimiter) {
    // No empty elements are produced: "a,,b" gives two entries and "" gives an empty array.
    StringTokenizer theValores = new StringTokenizer(list, delimiter);
    SmithArray theSalida = new SmithArray(1);
    while (theValores.hasMoreTokens()) {
      String element = theValores.nextToken();
      theSalida.add(element);
    }
    return theSalida;
  }

  /**
   * ListToArray(list [, delimiter ])
   * */
  public static SmithArray ListToArray(String list) {
    return ListToArray(list, DEFAULT_SEPARATOR);
  }

  /**
   * ListValueCount( list, value [, delimiter ] )
   * */
  public static int ListValueCount(String list, String value, String delimiter) {
    // Compares whole elements exactly (case-sensitive), unlike ListContains: ("a,b,a", "a")
    // gives 2.
    if ("".equals(value))
      return 0;

    StringTokenizer theLectura = new StringTokenizer(list, delimiter);
    int resultado = 0;
    while (theLectura.hasMoreTokens()) {
      String entrada = theLectura.nextToken();
      if (entrada.equals(value))
        resultado++;
    }

    return resultado;
  }

  /**
   * ListValueCount( list, value [, delimiter ] )
   * */

  public static int ListValueCount(String list, String value) {
    return ListValueCount(list, value, DEFAULT_SEPARATOR);
  }

  /**
   * ListValueCountNoCase(list, value [, delimiter ])
   * Devuelve el número de instancias de una subcadena específica en una lista.
   * La coincidencia de subcadena no distingue entre mayúsculas y minúsculas.
   * */
  public static int ListValueCountNoCase(String list, String value, String delimiter) {
    // Only the list and value are upper-cased.
    return ListValueCount(list.toUpperCase(), value.toUpperCase(), delimiter);
  }

  /**
   * ListValueCountNoCase(list, value [, delimiter ])
   * */
  public static int ListValueCountNoCase(String list, String value) {
    return ListValueCountNoCase(list, value, DEFAULT_SEPARATOR);
  }

}
