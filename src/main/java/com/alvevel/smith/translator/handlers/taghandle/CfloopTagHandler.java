package com.alvevel.smith.translator.handlers.taghandle;

import com.alvevel.smith.cfission.ASTcftag;
import com.alvevel.smith.cfission.Node;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ErrorLocation;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.translator.TransTemplater;
import com.alvevel.smith.translator.handlers.TagHandler;

import java.util.HashMap;

/**
 * <p>
 * Handles cfloop tag
 * </p>
 *
 */
public class CfloopTagHandler
   extends TagHandler
{
   /** loop type index loop */
   public static final int INDEX_LOOP_TYPE       = 1;
   
   /** loop type condition loop */
   public static final int CONDITION_LOOP_TYPE   = 2;
   
   /** loop type query loop */
   public static final int QUERY_LOOP_TYPE       = 3;
   
   /** loop type list loop */
   public static final int LIST_LOOP_TYPE        = 4;
   
   /** loop type structure loop */
   public static final int STRUCTURE_LOOP_TYPE   = 5;
   
   /**
    * Returns node attribute index
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttIndex(ASTcftag node)
   {
      return node.getAttribute("index");
   }
   
   /**
    * Returns node attribute to
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttTo(ASTcftag node)
   {
      return node.getAttribute("to");
   }
   
   /**
    * Returns node attribute from
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttFrom(ASTcftag node)
   {
      return node.getAttribute("from");
   }
   
   /**
    * Returns node attribute step
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttStep(ASTcftag node)
   {
      return node.getAttribute("step");
   }
   
   /**
    * Returns node attribute condition
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttCondition(ASTcftag node)
   {
      return node.getAttribute("condition");
   }
   
   /**
    * Returns node attribute query
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttQuery(ASTcftag node)
   {
      return node.getAttribute("query");
   }
   
   /**
    * Returns node attribute list
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttList(ASTcftag node)
   {
      return node.getAttribute("list");
   }
   
   /**
    * Returns node attribute delimiters
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttDelimiters(ASTcftag node)
   {
      return node.getAttribute("delimiters");
   }
   
   /**
    * Returns node attribute item
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttItem(ASTcftag node)
   {
      return node.getAttribute("item");
   }
   
   /**
    * Returns node attribute collection
    * 
    * @param node Node
    * @return Node
    */
   private Node getAttCollection(ASTcftag node)
   {
      return node.getAttribute("collection");
   }
   
   /**
    * Gets node type.
    * 
    * @param node Node
    * @return int - type of the loop
    */
   private int getType(ASTcftag node)
   {
      // The checks run in a fixed order, so the first attribute found decides the loop type: a tag
      // with both from and list becomes an index loop. The index, to, step and item attributes
      // never decide the type.
      if (getAttFrom(node) != null)
      {
         return INDEX_LOOP_TYPE;
      }

      if (getAttCondition(node) != null)
      {
         return CONDITION_LOOP_TYPE;
      }

      if (getAttQuery(node) != null)
      {
         return QUERY_LOOP_TYPE;
      }

      if (getAttList(node) != null)
      {
         return LIST_LOOP_TYPE;
      }

      if (getAttCollection(node) != null)
      {
         return STRUCTURE_LOOP_TYPE;
      }
      
      // 0 matches none of the type constants: translate reports the tag as an error.
      return 0;
   }
   
   /**
    * Transforms cfloop tag to java code, depending on type.
    * 
    * @param nd Node - node to transform
    * @return StringBuffer - result java code
    */
   public StringBuffer translate(Node nd)
   {
      ASTcftag tag = (ASTcftag)nd;
      
      int loopType = getType(tag);
      
      // Each branch returns at once; falling out of the switch means an unrecognised loop.
      switch (loopType)
      {
         case INDEX_LOOP_TYPE:
            return translateIndexLoop(tag);

         case CONDITION_LOOP_TYPE:
            return translateConditionLoop(tag);

         case QUERY_LOOP_TYPE:
            return translateQueryLoop(tag);

         case LIST_LOOP_TYPE:
            return translateListLoop(tag);

         case STRUCTURE_LOOP_TYPE:
            return translateStructureLoop(tag);
      }
      
      // An unrecognised loop form (array=, times=, an index loop without from) is a translation error.
      ExpressionException e = new ExpressionException(new ErrMsg("error.tag.attribute_required", "from, condition, query, list or collection"));
      e.setErrorLocation(new ErrorLocation(null, tag.getBeginLine(), tag.getBeginColumn()));
      throw e;
   }

   /**
    * Translates structure loop
    * 
    * @param loopNode Node
    * @return StringBuffer
    */
   private StringBuffer translateStructureLoop(ASTcftag loopNode)
   {
      HashMap replaces = createReplacesMap();
      
      replaces.put("collection", translateAttribute(loopNode, "collection"));
      replaces.put("item", translateAttribute(loopNode, "item"));
      replaces.put("body", translateBody(loopNode));
      
      // This template receives the source position as error.row and error.col strings in the map,
      // not through the four-argument fillTemplate.
      replaces.put("error.row", String.valueOf(loopNode.getBeginLine()));
      replaces.put("error.col", String.valueOf(loopNode.getBeginColumn()));
      
      return TransTemplater.getInstance().fillTemplate("structloop", replaces);
   }

   /**
    * Translates list loop
    * 
    * @param loopNode Node
    * @return StringBuffer
    */
   private StringBuffer translateListLoop(ASTcftag loopNode)
   {
      StringBuffer delimitersTranslation = translateAttribute(loopNode, "delimiters");

      // A missing or empty delimiters attribute falls back to a comma.
      if ((delimitersTranslation == null) || "".equals(delimitersTranslation.toString()))
      {
         // The default is a quoted Java string literal (the characters quote, comma, quote),
         // because it is pasted into generated code like the other translated attributes.
         delimitersTranslation = new StringBuffer("\",\"");
      }

      HashMap replaces = createReplacesMap();
      
      replaces.put("list", translateAttribute(loopNode, "list"));
      replaces.put("index", translateAttribute(loopNode, "index"));
      replaces.put("delimiters", delimitersTranslation);
      replaces.put("body", translateBody(loopNode));
      
      replaces.put("error.row", String.valueOf(loopNode.getBeginLine()));
      replaces.put("error.col", String.valueOf(loopNode.getBeginColumn()));
      
      return TransTemplater.getInstance().fillTemplate("listloop", replaces);
   }

   /**
    * Translates query loop
    * 
    * @param loopNode Node
    * @return StringBuffer - empty when no query attribute is given
    */
   private StringBuffer translateQueryLoop(ASTcftag loopNode)
   {
      StringBuffer queryTranslation = translateAttribute(loopNode, "query");
      StringBuffer startrowTranslation = translateAttribute(loopNode, "startrow");
      StringBuffer endrowTranslation = translateAttribute(loopNode, "endrow");
      
      StringBuffer result = new StringBuffer("");
      // Only a non-null query translation produces a loop; otherwise the result stays an empty
      // buffer.
      if (queryTranslation != null)
      {
         HashMap replaces = createReplacesMap();
         
         replaces.put("query", queryTranslation);
         // startrow and endrow are optional and are passed as translated, possibly null.
         replaces.put("startrow", startrowTranslation);
         replaces.put("endrow", endrowTranslation);
         replaces.put("body", translateBody(loopNode));
         replaces.put("error.row", String.valueOf(loopNode.getBeginLine()));
         replaces.put("error.col", String.valueOf(loopNode.getBeginColumn()));
         
         result = TransTemplater.getInstance().fillTemplate("query_loop", replaces);
      }
      
      return result;
   }

   /**
    * Translates condition loop
    * 
    * @param loopNode Node
    * @return StringBuffer
    */
   private StringBuffer translateConditionLoop(ASTcftag loopNode)
   {
      HashMap replaces = createReplacesMap();
      
      // The condition attribute is stored under the template key "test".
      replaces.put("test", translateAttribute(loopNode, "condition"));
      replaces.put("body", translateBody(loopNode));
      replaces.put("error.row", String.valueOf(loopNode.getBeginLine()));
      replaces.put("error.col", String.valueOf(loopNode.getBeginColumn()));
      
      return TransTemplater.getInstance().fillTemplate("whileloop_tag", replaces);
   }

   /**
    * Translates index loop
    * 
    * @param loopNode Node
    * @return StringBuffer
    */
   private StringBuffer translateIndexLoop(ASTcftag loopNode)
   {
      StringBuffer stepTranslation = translateAttribute(loopNode, "step");
      
      // A missing or empty step becomes the literal 1; any other value, zero or negative included,
      // is passed through as translated.
      if ((stepTranslation == null) || "".equals(stepTranslation.toString())) stepTranslation = new StringBuffer("1");
      
      
      HashMap replaces = createReplacesMap();
      
      replaces.put("index", translateAttribute(loopNode, "index"));
      replaces.put("from", translateAttribute(loopNode, "from"));
      replaces.put("to", translateAttribute(loopNode, "to"));
      replaces.put("step", stepTranslation);
      replaces.put("body", translateBody(loopNode));
      
      // Unlike the other loop kinds, this one passes the source position through the four-argument
      // fillTemplate.
      return TransTemplater.getInstance().fillTemplate("forloop_tag", replaces, loopNode.getBeginLine(), loopNode.getBeginColumn());
   }
}
