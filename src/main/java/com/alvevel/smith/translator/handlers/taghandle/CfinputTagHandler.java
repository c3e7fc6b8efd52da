/*
 * Translates a cfinput tag into generated Java by filling the "input" template. Attributes outside
 * the fixed PREDEFINED_ATTRIBUTES list are first rendered one at a time through the
 * "input_custom_att" template, and the results are joined into a single string. Every predefined
 * attribute is then translated under its own key, and the joined string is passed as
 * "addingcustomattributes". One replaces map serves both stages, so it is cleared after each
 * custom attribute.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handler for cfinput tag.
 *
 */
public class CfinputTagHandler
   extends TagHandler
{
   /**
    * Predefined attribute types comma delimited.
    */
   private static final String PREDEFINED_ATTRIBUTES = "type,name,onblur,onchange,onclick,onfocus,value," + 
           "required,range,validate,onvalidate,pattern,message,onerror,size,maxlength,checked,passthrough";
   
   /**
    * Translates cfinput tag to java template.
    * 
    * @param nd Node - node to translate
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      Map attMap = tag.getAttributesMap();
      Iterator it = attMap.keySet().iterator();
      
      String customAttResult = "";
      
      while (it.hasNext())
      {
         String attName = (String)it.next();
         
         // A ListFindNoCase result of 0 marks a name outside the comma-delimited list, compared
         // without regard to case. For example, TYPE counts as predefined, while DataX becomes a
         // custom attribute whose name is passed as "datax".
         if (SmithList.ListFindNoCase(PREDEFINED_ATTRIBUTES, attName) == 0)
         {
            replaces.put("name", attName.toLowerCase());
            replaces.put("value", translateAttribute(tag, attName));
            
            customAttResult += TransTemplater.getInstance().fillTemplate("input_custom_att", replaces);
            
            // Resets the shared map, so each custom fragment and the final template start from an
            // empty set of keys.
            clearReplacesMap(replaces);
         }
      }
      
      replaces.put("type", translateAttribute(tag, "type"));
      replaces.put("name", translateAttribute(tag, "name"));
      replaces.put("onblur", translateAttribute(tag, "onblur"));
      replaces.put("onchange", translateAttribute(tag, "onchange"));
      replaces.put("onclick", translateAttribute(tag, "onclick"));
      replaces.put("onfocus", translateAttribute(tag, "onfocus"));
      replaces.put("value", translateAttribute(tag, "value"));
      replaces.put("required", translateAttribute(tag, "required"));
      replaces.put("range", translateAttribute(tag, "range"));
      replaces.put("validate", translateAttribute(tag, "validate"));
      replaces.put("onvalidate", translateAttribute(tag, "onvalidate"));
      replaces.put("pattern", translateAttribute(tag, "pattern"));
      replaces.put("message", translateAttribute(tag, "message"));
      replaces.put("onerror", translateAttribute(tag, "onerror"));
      replaces.put("size", translateAttribute(tag, "size"));
      replaces.put("maxlength", translateAttribute(tag, "maxlength"));
      replaces.put("checked", translateAttribute(tag, "checked"));
      replaces.put("passthrough", translateAttribute(tag, "passthrough"));
      // This holds the empty string when the tag has no custom attributes. Otherwise it holds the
      // fragments in the iteration order of the attribute map.
      replaces.put("addingcustomattributes", customAttResult);
      
      return TransTemplater.getInstance().fillTemplate("input", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
