package com.alvevel.smith.engine.exception;

import com.alvevel.smith.SmithResources;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * An error message: a key of error.messages and its arguments ({0}, {1}, ... in MessageFormat
 * style). The messages are loaded on first use, once SmithResources is set up; until then, and for
 * an unknown key, the text is the key itself.
 */
public class ErrMsg {

    private static final Properties messages = new Properties();
    private static boolean loaded = false;

    private String key;
    private Object[] args;

    public ErrMsg(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    private static synchronized String getPattern(String key) {
        if (!loaded) {
            try {
                SmithResources.loadErrorMessages(messages);
                loaded = true;
            } catch (Exception e) {
                // resources not set up yet: the key stands for the message
            }
        }
        return messages.getProperty(key);
    }

    /**
     * The message text with its arguments filled in.
     */
    public String toString() {
        String pattern = getPattern(key);
        return (pattern == null ? key : MessageFormat.format(pattern, args));
    }
}
