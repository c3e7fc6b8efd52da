package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Handling <cfmodule>, <cf module> tags
 */
public class CfmoduleTagHandler extends TagHandler
{
  /**
   * Translates a module call. A tag named "module" takes template and name from its attributes.
   * Any other tag name is passed on as a quoted tagname, with template and name set to null.
   */
  public StringBuffer translate(Node node)
  {
    ASTcftag tagNode =(ASTcftag) node;
    
    String tagName = tagNode.getTagName().toLowerCase(); 
    // The tag name is lower-cased first, so "MODULE" and "Module" also count as the module tag.
    boolean isCfModuleTag = "module".equals(tagName);

    HashMap replacesMap = createReplacesMap();
    // the collection is set first, so an attribute written on the tag overwrites its entry
    replacesMap.put("attributecollection", translateAttribute(tagNode,"attributecollection"));
    StringBuffer fillModuleTemplate = TransTemplater.getInstance().fillTemplate("module_create_atts", replacesMap );

    // adding all attributes to cfmodule tag
    Iterator itor = tagNode.getAttributesMap().keySet().iterator();
    while(itor.hasNext())
    {
      String name = (String)itor.next();
      // all attributes except for attributecollection (and template and name of cfmodule) are added to the attributes scope
      if ((!isCfModuleTag || (!name.equalsIgnoreCase("template") 
         && !name.equalsIgnoreCase("name")))
         && !name.equalsIgnoreCase("attributecollection"))
      {
        // name and value are set for each attribute and cleared after each fill, so one
        // attribute's entries never reach the next "module_add_att" fill.
        replacesMap.put("name", name);
        replacesMap.put("value", translateAttribute(tagNode,name) );
        fillModuleTemplate.append( TransTemplater.getInstance().fillTemplate("module_add_att", replacesMap) );
        clearReplacesMap( replacesMap );
      }
    }

    if (isCfModuleTag)
    {
      replacesMap.put("template", translateAttribute(tagNode,"template"));
      replacesMap.put("name", translateAttribute(tagNode,"name"));
      replacesMap.put("tagname", null);
    } else {
      replacesMap.put("template", null );
      replacesMap.put("name", null );	
      // Quoting turns the tag name into a literal, e.g. foo becomes "foo".
      replacesMap.put("tagname", new StringBuffer("\"")
      								   .append(tagName).append("\"")
      								   .toString());
    }

    // hasEndTag is passed as the text "true" or "false", not as a boolean.
    replacesMap.put("has_end_tag", tagNode.hasEndTag() ? "true" : "false");
    replacesMap.put("body", translateBody(tagNode));

    // a call to runtime module function is added to the code
    fillModuleTemplate.append( TransTemplater.getInstance()
    		.fillTemplate("module_call", replacesMap, 
    				node.getBeginLine(), node.getBeginColumn()) );

    return fillModuleTemplate;
  }
}
