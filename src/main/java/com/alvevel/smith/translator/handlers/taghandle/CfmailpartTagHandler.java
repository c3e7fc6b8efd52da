package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handler for cfmailpart tag
 *
 */
public class CfmailpartTagHandler
   extends TagHandler
{
   /**
    * Transforms cfmailpart tag to java code.
    * 
    * @param nd Node - node to transform
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      replaces.put("type", translateAttribute(tag, "type"));
      replaces.put("wraptext", translateAttribute(tag, "wraptext"));
      replaces.put("charset", translateAttribute(tag, "charset"));
      // The enclosed content is translated and passed as body, alongside type, wraptext and
      // charset.
      replaces.put("body", translateBody(tag));
      
      return TransTemplater.getInstance().fillTemplate("mailpart", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
