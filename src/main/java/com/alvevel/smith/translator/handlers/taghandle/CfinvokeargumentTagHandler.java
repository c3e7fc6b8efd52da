package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * <p>
 * Handler for cfinvokeargument tag
 * </p>
 *
 */
public class CfinvokeargumentTagHandler
   extends TagHandler
{
   /**
    * Translates cfinvokeargument tag to java template.
    * 
    * @param nd Node - node to translate
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      // Name, value and omit are passed as translated; one that is not set is stored as
      // translateAttribute returns it.
      replaces.put("name", translateAttribute(tag, "name"));
      replaces.put("value", translateAttribute(tag, "value"));
      replaces.put("omit", translateAttribute(tag, "omit"));
      
      // The tag's source line and column go to the template with the map.
      return TransTemplater.getInstance().fillTemplate("invokeargument", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
