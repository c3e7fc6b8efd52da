package com.alvevel.smith.engine.util;

/**
 * Helpers for HTML tags in generated output.
 */
public class TagUtil {

    /**
     * Index of the '>' that ends the first opening tag tagName (case-insensitive; quoted attribute
     * values may hold '>'), or -1 if there is none. "head" does not match "&lt;header&gt;".
     */
    public static int getTagEndIndex(String html, String tagName) {
        int nameLen = tagName.length() + 1;
        for (int i = html.indexOf('<'); i >= 0; i = html.indexOf('<', i + 1)) {
            int j = i + nameLen;
            if (j >= html.length() || !html.regionMatches(true, i + 1, tagName, 0, tagName.length())) {
                continue;
            }
            char c = html.charAt(j);
            if (c != '>' && c != '/' && !Character.isWhitespace(c)) {
                continue;
            }
            char quote = 0;
            for (; j < html.length(); j++) {
                c = html.charAt(j);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == '>') {
                    return j;
                }
            }
            return -1;
        }
        return -1;
    }
}
