package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.cfc.CfcUtils;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.extension.ObjectWrapper;

/**
 * <p>
 * Emulacion de utilidades para CF
 * (parte correspondiente a III. Web Datasources, Web Services and Java API)
 * </p>
 */

public class SmithExtensibility {

  /**
   * CreateObject(type, component, [,..])
   * Se admiten los tipos "component" y "java" (la clase, sin instanciar hasta init);
   * para otros tipos devuelve null.
   */

  public static Object CreateObject(String type, String strName, SmithContext context) {
    // The type is matched ignoring case, so "Component" works too. A null or any other type
    // returns null.
    if ("component".equalsIgnoreCase(type))
      return CfcUtils.createCfcInstance(strName, context);
    else if ("java".equalsIgnoreCase(type))
      return new ObjectWrapper(SmithDynamic.ClassByName(strName));
    else
      return null;
  }

}
