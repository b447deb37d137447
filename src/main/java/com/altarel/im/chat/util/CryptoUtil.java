package com.altarel.im.chat.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Hashes for what must not travel in clear (a file's password). */
public class CryptoUtil {
    public static class Hasher {
        /** The SHA-256 of the text, in lower-case hex. */
        public static String hash(String text) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                    // Each byte gives two hex digits with the leading zero kept, so the 32 digest
                    // bytes give 64 characters.
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                // Also reached for null text, which fails inside the try and comes out as an
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }
}
