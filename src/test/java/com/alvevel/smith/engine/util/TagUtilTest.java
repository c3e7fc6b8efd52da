/*
 * Checks that getTagEndIndex returns the index of the '>' closing the first opening tag of a name,
 * ignoring case and any '>' inside quoted attributes.
 */
package com.alvevel.smith.engine.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagUtilTest {

    @Test
    public void endOfTheFirstOpeningTag() {
        String html = "<html><HEAD lang=\"a>b\">x</head>";
        assertEquals(html.indexOf("\">") + 1, TagUtil.getTagEndIndex(html, "head"));
        assertEquals(5, TagUtil.getTagEndIndex(html, "html"));
    }

    @Test
    public void similarNamesDoNotMatch() {
        // "header" must not match "head".
        assertEquals(-1, TagUtil.getTagEndIndex("<header>x</header>", "head"));
        assertEquals(14, TagUtil.getTagEndIndex("<!DOCTYPE html><p>", "!doctype"));
    }

    @Test
    public void missingOrUnclosedTag() {
        assertEquals(-1, TagUtil.getTagEndIndex("<body>", "head"));
        // An unclosed quote hides every later '>', so the result is -1.
        assertEquals(-1, TagUtil.getTagEndIndex("<head x='>", "head"));
    }
}
