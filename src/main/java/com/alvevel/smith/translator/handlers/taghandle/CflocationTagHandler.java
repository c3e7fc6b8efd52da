package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handler for cflocation tag.
 *
 */
public class CflocationTagHandler
   extends TagHandler
{
   /**
    * Translates cflocation tag to java template.
    * 
    * @param nd Node - node to translate
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      replaces.put("url", translateAttribute(tag, "url"));
      replaces.put("addtoken", translateAttribute(tag, "addtoken"));
      
      // Unlike most handlers no source position is passed to the template.
      return TransTemplater.getInstance().fillTemplate("location", replaces);
   }
}
