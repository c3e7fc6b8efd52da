/*
 * Translates a cfmailparam tag into generated Java by filling the "mailparam" template, together
 * with the tag's start line and column. It supplies six translated attributes, file, name, type,
 * value, contentid and disposition, each under its own name. No body is translated.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handler for cfmailparam tag
 *
 */
public class CfmailparamTagHandler
   extends TagHandler
{
   /**
    * Transform cfmailparam tag to java code.
    * 
    * @param nd Node - node to transform
    * @return StringBuffer - translated code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      replaces.put("file", translateAttribute(tag, "file"));
      replaces.put("name", translateAttribute(tag, "name"));
      replaces.put("type", translateAttribute(tag, "type"));
      replaces.put("value", translateAttribute(tag, "value"));
      replaces.put("contentid", translateAttribute(tag, "contentid"));
      replaces.put("disposition", translateAttribute(tag, "disposition"));
      
      return TransTemplater.getInstance().fillTemplate("mailparam", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
