/*
 * Computes an MD5 digest with MessageDigest, feeding the input in 8 KiB chunks, and hex-encodes
 * the 16-byte result through MOD.bytesToHex. The File overload only opens a stream and hands it to
 * the stream overload.
 */
package com.zalvenia.security.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a stream or file as 32 lowercase hex digits, or null when it cannot be read.
 */
public class MD5 {

    public static String calculateMD5(InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads until read returns -1 at end of stream, and only the bytes actually read go
            // into the digest.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return MOD.bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String calculateMD5(File file) {
        // The stream overload catches its own read errors, so this catch covers opening or closing
        // the file, such as a missing path; try-with-resources closes the stream in every case.
        try (InputStream is = new FileInputStream(file)) {
            return calculateMD5(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
