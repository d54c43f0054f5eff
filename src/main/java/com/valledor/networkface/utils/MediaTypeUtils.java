package com.valledor.networkface.utils;

import okhttp3.MediaType;

public class MediaTypeUtils {

    private MediaTypeUtils() {
    }

    /**
     * Whether a body of this type is text that the log can show: any text type, and JSON, XML,
     * HTML and form bodies.
     */
    public static boolean isParseable(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if ("text".equalsIgnoreCase(mediaType.type())) {
            return true;
        }
        String subtype = mediaType.subtype().toLowerCase();
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("html")
                || subtype.contains("plain") || subtype.contains("x-www-form-urlencoded");
    }
}
