/*
 * Translates a cfinsert tag into generated Java by filling the "insert" template, together with
 * the tag's start line and column. Each of the seven attribute names, from datasource to
 * formfields, is translated by translateAttribute and stored under the same key, whether or not
 * the tag sets it.
 */
package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * Handler for cfinsert tag
 *
 */
public class CfinsertTagHandler
   extends TagHandler
{
   /**
    * Transforms cfinsert tag to java code.
    * 
    * @param nd Node
    * @return StringBuffer
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
       
      HashMap replaces = createReplacesMap();
      
      replaces.put("datasource", translateAttribute(tag, "datasource"));
      replaces.put("tablename", translateAttribute(tag, "tablename"));
      replaces.put("tableowner", translateAttribute(tag, "tableowner"));
      replaces.put("tablequalifier", translateAttribute(tag, "tablequalifier"));
      replaces.put("username", translateAttribute(tag, "username"));
      replaces.put("password", translateAttribute(tag, "password"));
      replaces.put("formfields", translateAttribute(tag, "formfields"));
      
      return TransTemplater.getInstance().fillTemplate("insert", replaces, tag.getBeginLine(), tag.getBeginColumn());
   }
}
