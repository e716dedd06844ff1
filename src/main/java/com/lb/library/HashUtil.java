/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.lb.library;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtil {

    /**
     * 字符串的 MD5，32 位小写十六进制。
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf maps a null input to "null", so null is hashed like that word instead
            // of failing.
            byte[] bytes = digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xFF drops the sign, so a negative byte still formats as two hex digits.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            DebugFlags.logError("HashUtil", e);
            return "";
        }
    }
}
