package com.alvevel.smith.engine.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * MIME types of static files served by the engine.
 */
public class MimeTypeResolver {

    /**
     * @param extension file extension without the dot, any case.
     * @return the MIME type, or null if the extension is not known.
     */
    public static String getMimeTypeForExtension(String extension) {
        String ext = extension.toLowerCase();
        if ("ico".equals(ext)) {
            return "image/x-icon";
        }
        return URLConnection.getFileNameMap().getContentTypeFor("f." + ext);
    }

    /**
     * Guesses the MIME type from the first bytes of the content (images, HTML, XML ...).
     * @return the MIME type, or null if it cannot be told.
     */
    public static String getMimeTypeForContent(byte[] content) {
        try {
            return URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
        } catch (IOException e) {
            return null;
        }
    }
}
