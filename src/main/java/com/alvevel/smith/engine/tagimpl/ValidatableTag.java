/*
 * Declares one method by which implementers return a string of JavaScript.
 */
package com.alvevel.smith.engine.tagimpl;

public interface ValidatableTag {
    public String getValidationJavaScript();
}
