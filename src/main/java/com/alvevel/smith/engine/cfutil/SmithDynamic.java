/*
 * Provides the runtime helpers behind dynamic evaluation, reflection and custom-tag lookups for
 * the expression language. Evaluate passes a code string and the caller's SmithContext to
 * Evaluator, and Iif builds on it. The reflection helpers work in pairs: a finder picks a
 * constructor or method by argument count, then the matching caller converts the arguments with
 * SmCast._getActualParams before invoking. Reflection failures come back as ExpressionException
 * carrying an ErrMsg key. The base-tag functions read the BaseTagStack held by the context.
 */
package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.el.Evaluator;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.BaseTagStack;
import com.alvevel.smith.engine.util.SmCast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jodd.util.StringUtil;

/**
 * <p>
 * Emulacion de utilidades para CF
 * (parte correspondiente al apartado Dinamicos)
 * </p>
 */

public class SmithDynamic {

  public static Object Evaluate(String strCodigo, SmithContext context) {
    return Evaluator.evaluate(strCodigo, context);
  }

  /**
   * Both branches arrive as expression text, not values. A non-null branch is turned into text
   * with toString and a null branch becomes the empty string. Only the chosen branch is evaluated,
   * so an error in the other branch never surfaces.
   */
  public static Object Iif(String strCond, Object exprIfTrue, Object exprIfFalse, SmithContext context) {
    boolean condResult = SmCast._booleanValue(Evaluate(strCond, context));
    String strExpIfTrue = (exprIfTrue != null ? exprIfTrue.toString() : "");
    String strExpIfFalse = (exprIfFalse != null ? exprIfFalse.toString() : "");
    if (condResult)
      return Evaluate(strExpIfTrue, context);
    else
      return Evaluate(strExpIfFalse, context);
  }

  public static String escape(String in) {
    String out = "";
    int length = in.length();
    for (int i = 0; i < length; i++) {
      char ch = in.charAt(i);
      switch (ch) {
        case '"':
          out += "\\\"";
          break;
        case '\'':
          out += "\\'";
          break;
        case '\\':
          out += "\\\\";
          break;
        case '&':
          out += "\\u0026";
          break;
        case '%':
          out += "\\u0025";
          break;
        case '\b':
          out += "\\b";
          break;
        case '\n':
          out += "\\n";
          break;
        case '\t':
          out += "\\t";
          break;
        case '\r':
          out += "\\r";
          break;
        default:
          out += ch;
          break;
      }
    }
    return out;
  }

  public static String De(String str) {
    // Wraps the text in double quotes and doubles each inner double quote, so the text say "hi"
    // gives "say ""hi""".
    return "\"".concat(StringUtil.replace(str, "\"", "\"\"")).concat("\"");
  }

  public static String PreserveSingleQuotes(String str, SmithContext context) {
    return str;
  }

  public static boolean SetVariable(String varName, Object value, SmithContext smithContext) {
    // Always answers true once setVar returns, so the result carries no success information; any
    // exception from setVar propagates to the caller.
    smithContext.setVar(varName, value);
    return true;
  }

  /**
   * Class.forName also initializes the loaded class. An unknown name becomes an
   * ExpressionException with key error.object.class_not_found that carries the name.
   */
  public static Class ClassByName(String classPath) {
    try {
      return Class.forName(classPath);
    } catch (ClassNotFoundException cnfe) {
      throw new ExpressionException(new ErrMsg("error.object.class_not_found", classPath));
    }
  }

  /**
   * Returns the first declared constructor, of any visibility, whose parameter count equals the
   * argument count and whose parameter types equal the runtime classes of the non-null arguments
   * exactly. A null argument matches any parameter type, and a null params array counts as zero
   * arguments. Because the test is exact equality, an Integer argument does not match an int or
   * Number parameter. Returns null when nothing fits.
   */
  public static Constructor _findClassConstructor(Class findFrom, Object[] params) {
    Constructor[] arrayConstructors = findFrom.getDeclaredConstructors();
    Constructor result = null;
    for (int i = 0; i < arrayConstructors.length; i++) {
      int numParams = (params == null ? 0 : params.length);
      Class[] constrParams = arrayConstructors[i].getParameterTypes();
      if (constrParams.length != numParams)
        continue;
      // VALIDAR LOS PARAMETROS QUE SE ENVIAN
      boolean isOk = true;
      for (int j = 0; j < numParams; j++) {
        Class paramClass = (params[j] != null ? params[j].getClass() : null);
        if (paramClass != null && (!paramClass.equals(constrParams[j]))) {
          isOk = false;
          break;
        }
      }
      if (isOk) {
        result = arrayConstructors[i];
        break;
      }
    }
    return result;
  }

  /**
   * The arguments are first converted to the constructor's parameter types. For
   * InvocationTargetException the exception thrown inside the constructor becomes the cause, not
   * the reflection wrapper.
   */
  public static Object _callConstructor(Constructor foundConstructor, Object[] params) {
    try {
      Object[] actualParams = SmCast._getActualParams(foundConstructor.getParameterTypes(), params);
      return foundConstructor.newInstance(actualParams);
    } catch (InstantiationException e) {
      throw (ExpressionException) new ExpressionException(new ErrMsg("error.object.constructor_instantiation", foundConstructor.getDeclaringClass())).initCause(e);
    } catch (IllegalAccessException e) {
      throw (ExpressionException) new ExpressionException(new ErrMsg("error.object.constructor_illegal_access", foundConstructor.getDeclaringClass())).initCause(e);
    } catch (InvocationTargetException e) {
      throw (ExpressionException) new ExpressionException(new ErrMsg("error.object.constructor_target_invocation", foundConstructor.getDeclaringClass())).initCause(e.getTargetException());
    }
  }

  /**
   * Searches the public methods, inherited ones included, for the first whose name matches
   * ignoring case and whose parameter count matches. Parameter types are not compared, so among
   * overloads with the same count the one chosen follows getMethods order. Returns null when none
   * matches.
   */
  public static Method _findClassMethod(Class classWhereLook, String methodName, int numParameters) {
    Method[] classMethods = classWhereLook.getMethods();
    Method foundMethod = null;
    for (int i = 0; i < classMethods.length; i++) {
      if (methodName.equalsIgnoreCase(classMethods[i].getName()) && classMethods[i].getParameterTypes().length == numParameters) {
        foundMethod = classMethods[i];
        break;
      }
    }
    return foundMethod;
  }

  /**
   * object may be null for a static method. In that case the error messages name the declaring
   * class instead of the object's class.
   */
  public static Object _callMethod(Method method, Object object, Object[] parameters) {
    try {
      Object[] actualParams = SmCast._getActualParams(method.getParameterTypes(), parameters);
      return method.invoke(object, actualParams);
    } catch (IllegalAccessException e) {
      throw new ExpressionException(new ErrMsg("error.func.method_illegal_access", (object == null ? method.getDeclaringClass() : object.getClass()), method.getName()));
    } catch (InvocationTargetException e) {
      // A CF error raised by the method (a library function's) reaches the page unchanged.
      if (e.getTargetException() instanceof BaseException)
        throw (BaseException) e.getTargetException();
      // Any other exception thrown by the method is attached as the cause of an
      // ExpressionException, so its stack trace is kept.
      throw (ExpressionException) new ExpressionException(new ErrMsg("error.func.method_illegal_invocation", (object == null ? method.getDeclaringClass() : object.getClass()), method.getName())).initCause(e.getTargetException());
    }
  }

  /**
   * GetBaseTagData(tagname [,ocurrence])
   */

  public static SmithContext GetBaseTagData(String strTagName, int ocurrence, SmithContext smithContext) {
    // Finds the context of the enclosing custom tag with this name and occurrence on the base tag
    // stack. A miss raises ExpressionException with the tag name upper-cased.
    BaseTagStack baseTagStack = smithContext.getBaseTagStack();
    SmithContext baseTagContext = baseTagStack.findBaseTagContext(strTagName,
            ocurrence);
    if (baseTagContext == null)
      throw new ExpressionException(new ErrMsg(
              "error.func.getbasetagdata.no_context",
              strTagName.toUpperCase()));
    return baseTagContext;
  }

  /**
   * GetBaseTagList(): the open tags, innermost first, upper-cased (e.g. "CF_INNER,CF_OUTER").
   */
  public static String GetBaseTagList(SmithContext smithContext) {
    return smithContext.getBaseTagStack().getBaseTagList().toUpperCase();
  }


}
