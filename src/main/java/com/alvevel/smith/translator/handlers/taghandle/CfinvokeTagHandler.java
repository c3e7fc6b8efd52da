/*
 * Translates a cfinvoke tag into generated Java through the "invoke" template. Each attribute not
 * in PREDEFINED_ATTRIBUTES becomes an "invoke_add_param" fragment, and the fragments are collected
 * in one buffer. The predefined attributes, the translated tag body and that buffer then fill the
 * final template. The same replaces map is used for every fragment and is cleared after each one,
 * before the final keys are set.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Handler for cfinvoke tag.
 * </p>
 *
 */
public class CfinvokeTagHandler
   extends TagHandler
{
   /** Attibutes Hash Set, used for distinguish custom attributes from predefined attributes. */
   private static final Set PREDEFINED_ATTRIBUTES;
   
   /**
    * Names are stored in lower case because translate lowercases each attribute name before the
    * lookup.
    */
   static
   {
      PREDEFINED_ATTRIBUTES = new HashSet();
      
      PREDEFINED_ATTRIBUTES.add("component");
      PREDEFINED_ATTRIBUTES.add("method");
      PREDEFINED_ATTRIBUTES.add("returnvariable");
      PREDEFINED_ATTRIBUTES.add("argumentcollection");
      PREDEFINED_ATTRIBUTES.add("webservice");
      PREDEFINED_ATTRIBUTES.add("username");
      PREDEFINED_ATTRIBUTES.add("password");
      PREDEFINED_ATTRIBUTES.add("timeout");
      PREDEFINED_ATTRIBUTES.add("proxyserver");
      PREDEFINED_ATTRIBUTES.add("proxyport");
      PREDEFINED_ATTRIBUTES.add("proxyuser");
      PREDEFINED_ATTRIBUTES.add("proxypassword");
      PREDEFINED_ATTRIBUTES.add("serviceport");
   }
   
   /**
    * Translates cfinvoke tag to java template.
    * 
    * @param nd Node - node to translate
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      StringBuffer result = new StringBuffer();
      
      StringBuffer customArgumentsBody = new StringBuffer();
      
      // Add a "param" instruction for passing every custom attribute.
      Iterator it = tag.getAttributesMap().keySet().iterator();
      while (it.hasNext())
      {
         String name = (String)it.next();
         
         // The lookup ignores case, but the name is passed to the template with its original
         // spelling. For example, Foo="1" gives a param named Foo, while Component="x" is treated
         // as predefined.
         if (!PREDEFINED_ATTRIBUTES.contains(name.toLowerCase()))
         {
            replaces.put("name", name);
            replaces.put("value", translateAttribute(tag, name));
            
            // Fragments are appended in the iteration order of the attribute map.
            customArgumentsBody.append(
               TransTemplater.getInstance().fillTemplate("invoke_add_param", replaces));
            
            clearReplacesMap(replaces);
         }
      }
      
      replaces.put("component", translateAttribute(tag, "component"));
      replaces.put("method", translateAttribute(tag, "method"));
      replaces.put("returnvariable", translateAttribute(tag, "returnvariable"));
      replaces.put("argumentcollection", translateAttribute(tag, "argumentcollection"));
      replaces.put("webservice", translateAttribute(tag, "webservice"));
      replaces.put("username", translateAttribute(tag, "username"));
      replaces.put("password", translateAttribute(tag, "password"));
      replaces.put("timeout", translateAttribute(tag, "timeout"));
      replaces.put("proxyserver", translateAttribute(tag, "proxyserver"));
      replaces.put("proxyport", translateAttribute(tag, "proxyport"));
      replaces.put("proxyuser", translateAttribute(tag, "proxyuser"));
      replaces.put("proxypassword", translateAttribute(tag, "proxypassword"));
      replaces.put("serviceport", translateAttribute(tag, "serviceport"));
      // translateBody translates the tag's nested content, which the template receives alongside
      // the custom params.
      replaces.put("body", translateBody(tag));
      replaces.put("customarguments", customArgumentsBody);
      
      // The filled template is copied into a new buffer, and that buffer is what the method
      // returns.
      result.append(
         TransTemplater.getInstance().fillTemplate("invoke", replaces, tag.getBeginLine(), tag.getBeginColumn()));
      
      return result;
   }
}
