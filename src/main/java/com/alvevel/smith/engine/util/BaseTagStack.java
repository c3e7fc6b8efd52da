package com.alvevel.smith.engine.util;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.tagimpl.ITagImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * base stack to find the base tag when nested tags are used.
 */
public class BaseTagStack {

    /**
     * One pushed tag. The context and implementation may be null when a shorter pushBaseTag
     * overload was used.
     */
    private class BaseTagInfo {
        private String tagName;
        private SmithContext tagContext;
        private ITagImpl tagImpl;
        private BaseTagInfo(String tagName, SmithContext tagContext, ITagImpl tagImpl) {
            this.tagName = tagName;
            this.tagContext = tagContext;
            this.tagImpl = tagImpl;
        }
    }

    /**
     * The end of the list is the top of the stack, so the innermost open tag is the last element.
     */
    private List tagStack = new ArrayList();


    /**
     * Stores the base tag information, to find base tag.
     * @param tagName name of tag.
     * @param tagContext CF context when tag is initially pushed.
     * @param tagImpl tag implementation.
     */
    public void pushBaseTag(String tagName, SmithContext tagContext, ITagImpl tagImpl) {
      BaseTagInfo baseTagInfo = new BaseTagInfo(tagName, tagContext, tagImpl);
      tagStack.add(baseTagInfo);
    }


    /**
     * Stores the base tag information without a tag implementation.
     *
     * @param tagName name of tag.
     * @param tagContext CF context when tag is initially pushed.
     */
      public void pushBaseTag(String tagName, SmithContext tagContext) {
          pushBaseTag(tagName, tagContext, null);
      }

      /**
     * Stores the base tag information without a context.
     *
     * @param tagName name of tag.
     * @param tagImpl tag implementation.
     */
      public void pushBaseTag(String tagName, ITagImpl tagImpl) {
          pushBaseTag(tagName, null, tagImpl);
      }

      /**
       * Stores the base tag name only.
       * @param tagName name of tag.
       */
      public void pushBaseTag(String tagName) {
          pushBaseTag(tagName, null, null);
      }


    /**
     * Popping an empty stack does nothing.
     */
    public void popBaseTag() {
        int len = tagStack.size();
        if (len > 0) {
            tagStack.remove(len - 1);
        }
    }


    /**
     * Returns list of open base tags in format:
     * <instantTag>,<parentTag>,<grandparentTag>, ...
     * @return list of tags.
     */
    public String getBaseTagList() {
      // Walks bottom to top and prepends each name, so pushes a, b, c give "c,b,a".
      String result = "";
      Iterator it = tagStack.iterator();
      while (it.hasNext()) {
        BaseTagInfo baseTagInfo = (BaseTagInfo) it.next();
        if ("".equals(result)) {
          result = baseTagInfo.tagName;
        } else {
          result = new StringBuffer(String.valueOf(baseTagInfo.tagName)).append(",").append(result).toString();
        }
      }
      return result;
    }


    /**
     * Searches from the top, matching names case-insensitively. n is 1-based; n of zero or less
     * never matches and returns null. With the stack [a, b, a], ("A", 2) returns the bottom a.
     */
    private BaseTagInfo findBaseTag(String tagName, int n) {
        ListIterator it = tagStack.listIterator(tagStack.size());
        int foundIndex = 1;
        while (it.hasPrevious()) {
          BaseTagInfo baseTagInfo = (BaseTagInfo) it.previous();
          if (tagName.equalsIgnoreCase(baseTagInfo.tagName)) {
            if (foundIndex == n) {
              return baseTagInfo;
            } else {
              foundIndex++;
            }
          }
        }
        return null;
    }

    /**
     * Find the base tag for a certain tag, by looking into the tag information at the
     * time of pushing the base tag.
     * A base tag does not really need to be a parent, but the method
     * searches for tag information in reversed order.
     *
     * @param tagName tag name to search.
     * @param n get the n.th base tag.
     * @return context of page where tag was last pushed, or null if not found.
     */
      public SmithContext findBaseTagContext(String tagName, int n) {
        BaseTagInfo baseTagInfo = findBaseTag(tagName, n);
        // Null both when no tag matches and when the matching tag was pushed without a context.
        return (baseTagInfo == null ? null : baseTagInfo.tagContext);
      }


      /**
       * Find the base tag for a certain tag, by looking into the tag information at the
       * time of pushing the base tag.
       * A base tag does not really need to be a parent, but the method
       * searches for tag information in reversed order.
       *
       * @param tagName tag name to search.
       * @param n get the n.th base tag.
       * @return base tag, or null if not found.
       */
        public ITagImpl findBaseTagImpl(String tagName, int n) {
          BaseTagInfo baseTagInfo = findBaseTag(tagName, n);
          return (baseTagInfo == null ? null : baseTagInfo.tagImpl);
        }

        /**
         * Find first base tag for a certain tag, by looking into the tag information at the
         * time of pushing the base tag.
         * A base tag does not really need to be a parent, but the method
         * searches for tag information in reversed order.
         *
         * @param tagName tag name to search.
         * @return base tag, or null if not found.
         */
          public ITagImpl findBaseTagImpl(String tagName) {
            return findBaseTagImpl(tagName, 1);
          }
}
