package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handler for cflock tag.
 *
 */
public class CflockTagHandler
   extends TagHandler
{
   /**
    * Transforms cflock tag to the java code.
    * 
    * @param nd Node - node to be transformed
    * @return StringBuffer - result translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      StringBuffer scope = translateAttribute(tag, "scope");
      
      String scopeStr = null;
      // translateAttribute can give null, so scopeStr stays null when there is no translation.
      // A literal scope translates to a quoted Java string ("application"), so the quotes go.
      if (scope != null) scopeStr = scope.toString().replace("\"", "");
      
      String scopeReplaceString;
      
      // Calling equalsIgnoreCase on the literal tolerates a null scopeStr and ignores case, so
      // "Server" matches as well.
      if ("server".equalsIgnoreCase(scopeStr))
      {
         scopeReplaceString = "getServerScope()";
      }
      else
      if ("application".equalsIgnoreCase(scopeStr))
      {
         scopeReplaceString = "getApplicationScope()";
      }
      else
      {
         // Every other value, and a missing scope, falls back to the session scope (a named
         // lock, when name is given, locks neither).
         scopeReplaceString = "getSessionScope()";
      }
      
      HashMap replaces = createReplacesMap();
      
      replaces.put("object", scopeReplaceString);
      replaces.put("name", translateAttribute(tag, "name"));
      replaces.put("type", translateAttribute(tag, "type"));
      replaces.put("timeout", translateAttribute(tag, "timeout"));
      replaces.put("throwontimeout", translateAttribute(tag, "throwontimeout"));
      replaces.put("body", translateBody(tag));
      
      return TransTemplater.getInstance().fillTemplate("lock", replaces);
   }
}
