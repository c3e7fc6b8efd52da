package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * <p>
 * Handler for cflog tag
 * </p>
 *
 */
public class CflogTagHandler
   extends TagHandler
{
   /**
    * Transforms cflog code to java code.
    * 
    * @param nd Node - parsed cflog tag
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      // All five attributes are passed even when absent; the log template receives whatever
      // translateAttribute returns for each.
      replaces.put("text", translateAttribute(tag, "text"));
      replaces.put("log", translateAttribute(tag, "log"));
      replaces.put("file", translateAttribute(tag, "file"));
      replaces.put("type", translateAttribute(tag, "type"));
      replaces.put("application", translateAttribute(tag, "application"));
      
      // The tag's source line and column accompany the map.
      return TransTemplater.getInstance().fillTemplate("log", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
