package com.alvevel.smith.engine.cfutil.scopes;

/**
 * The "thistag" scope of a custom tag page: executionmode ("start", "end", then "inactive"),
 * hasendtag and generatedcontent (the body's output, set before the end pass).
 */
public class ThisTagScope extends AbstractScope {
    static final long serialVersionUID = -4166931212302498123L;

    private String tagName;

    public ThisTagScope(String executionMode, boolean hasEndTag) {
        put("executionmode", executionMode);
        put("hasendtag", Boolean.valueOf(hasEndTag));
        put("generatedcontent", "");
    }

    /**
     * @return the tag name ("cf_xxx") under which the tag page is pushed on the base tag stack.
     */
    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setGeneratedContent(String generatedContent) {
        put("generatedcontent", generatedContent);
    }

    public void end() {
        put("executionmode", "end");
    }

    public void deactivate() {
        put("executionmode", "inactive");
    }
}
