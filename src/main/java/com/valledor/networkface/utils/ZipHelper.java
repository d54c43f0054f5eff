/*
 * Fully inflates a compressed byte array in memory and decodes the result as text in the given
 * charset.
 */
package com.valledor.networkface.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ZipHelper {

    private ZipHelper() {
    }

    /**
     * Unpacks a gzip body and decodes it with the named charset.
     */
    public static String decompressForGzip(byte[] compressed, String charsetName) throws IOException {
        // The GZIPInputStream constructor already reads the gzip header, so data that is not gzip
        // fails here with a ZipException.
        return readAll(new GZIPInputStream(new ByteArrayInputStream(compressed)), charsetName);
    }

    /**
     * Unpacks a zlib (deflate) body and decodes it with the named charset.
     */
    public static String decompressToStringForZlib(byte[] compressed, String charsetName) throws IOException {
        return readAll(new InflaterInputStream(new ByteArrayInputStream(compressed)), charsetName);
    }

    private static String readAll(InputStream in, String charsetName) throws IOException {
        // try-with-resources closes the decompressing stream even when reading throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; until then, each chunk of up to 4096 bytes
            // is copied to the output.
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charsetName);
        }
    }
}
