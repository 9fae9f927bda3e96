/*
 * Bytes move through copy, an 8 KB buffered loop that both readStreamToMemory and copyFile use.
 * closeStream closes a stream without throwing, so their finally blocks can always run it after a
 * copy, even a failed one.
 */
package com.ray.antush.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file copying.
 */
public class IOUtilities {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStreamToMemory(InputStream in) throws IOException {
        // The finally closes in even when copy throws; out is in memory and needs no closing.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            closeStream(in);
        }
    }

    /**
     * Copies src to dst, creating dst's folder; an existing dst is overwritten.
     */
    public static void copyFile(String src, String dst) throws IOException {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Opened before the try, so a missing src throws with nothing to close, though dst's
        // folder may already exist.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dstFile);
            copy(in, out);
            out.flush();
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Neither stream is closed; the count returned is the number of bytes written, e.g. 20000 for
     * a 20,000-byte stream.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * A null stream is ignored, and a failed close is only printed.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
