/*
 * Hashes a string with MD5 and returns the 16-byte digest as a 32-character lowercase hex string,
 * or an empty string if the MD5 algorithm is unavailable.
 */
package cz.syrerio.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class providing utility methods regarding security (hashing, ...)
 */
public final class SecurityUtils {
    public static String md5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());

            byte[] byteData = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte byteDatum : byteData) {
                // Masking with 0xff turns a negative byte such as -1 into 255 instead of a
                // sign-extended int, and the loop below pads one-digit values, so 10 becomes "0a".
                String hex = Integer.toHexString(0xff & byteDatum);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
