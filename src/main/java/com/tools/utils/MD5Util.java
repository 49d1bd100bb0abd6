/*
 * Hashes a string with MD5 and renders the digest as hex text.
 */
package com.tools.utils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; an empty string if hashing fails.
     */
    public static String string2MD5(String inStr) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md5.digest(inStr.getBytes("UTF-8"));
            StringBuilder hexValue = new StringBuilder();
            for (byte b : md5Bytes) {
                // Masking turns the signed byte into 0 to 255; without it, -1 would print as
                // ffffffff.
                int val = ((int) b) & 0xff;
                // Pads values below 16, so 10 gives 0a rather than a and each byte keeps two
                // digits.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
