package com.valledor.networkface.utils;

public class UrlEncoderUtils {

    private UrlEncoderUtils() {
    }

    /**
     * Whether the text holds URL-encoded characters: at least one '%', each followed by two hex
     * digits, so that URLDecoder can decode it.
     */
    public static boolean hasUrlEncoded(String text) {
        if (text == null) {
            return false;
        }
        boolean found = false;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '%') {
                if (i + 2 >= text.length() || !isHex(text.charAt(i + 1)) || !isHex(text.charAt(i + 2))) {
                    return false;
                }
                found = true;
            }
        }
        return found;
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) != -1;
    }
}
