/*
 * Translates a cfmail tag into generated Java by filling the "mail" template. Each supported
 * attribute name, from to through debug, is translated by translateAttribute and stored under the
 * same key, whether the tag sets it or not. The nested content goes under "body", and the tag's
 * start line and column are passed with the map.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handles cfmail tag
 *
 */
public class CfmailTagHandler
   extends TagHandler
{
   /**
    * Translates a node to a java template form.
    * 
    * @param nd Node - node to be translated
    * @return StringBuffer - result generated java code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      HashMap replaces = createReplacesMap();
      
      // Absent attributes are still put, so the template always receives every key. Their value is
      // whatever translateAttribute returns for an attribute the tag lacks.
      replaces.put("to", translateAttribute(tag, "to"));
      replaces.put("from", translateAttribute(tag, "from"));
      replaces.put("cc", translateAttribute(tag, "cc"));
      replaces.put("bcc", translateAttribute(tag, "bcc"));
      replaces.put("subject", translateAttribute(tag, "subject"));
      replaces.put("replyto", translateAttribute(tag, "replyto"));
      replaces.put("failto", translateAttribute(tag, "failto"));
      replaces.put("username", translateAttribute(tag, "username"));
      replaces.put("password", translateAttribute(tag, "password"));
      replaces.put("wraptext", translateAttribute(tag, "wraptext"));
      replaces.put("charset", translateAttribute(tag, "charset"));
      replaces.put("type", translateAttribute(tag, "type"));
      replaces.put("mimeattach", translateAttribute(tag, "mimeattach"));
      replaces.put("query", translateAttribute(tag, "query"));
      replaces.put("group", translateAttribute(tag, "group"));
      replaces.put("groupcasesensitive", translateAttribute(tag, "groupcasesensitive"));
      replaces.put("startrow", translateAttribute(tag, "startrow"));
      replaces.put("maxrows", translateAttribute(tag, "maxrows"));
      replaces.put("server", translateAttribute(tag, "server"));
      replaces.put("port", translateAttribute(tag, "port"));
      replaces.put("mailerid", translateAttribute(tag, "mailerid"));
      replaces.put("timeout", translateAttribute(tag, "timeout"));
      replaces.put("spoolenable", translateAttribute(tag, "spoolenable"));
      replaces.put("debug", translateAttribute(tag, "debug"));
      // translateBody translates the tag's nested content, which the template receives as body.
      replaces.put("body", translateBody(tag));
      
      return TransTemplater.getInstance().fillTemplate("mail", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
