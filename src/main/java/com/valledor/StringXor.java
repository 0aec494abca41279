/*
 * Decodes by XORing characters in pairs from the end: the last character with 0x37, the one before
 * with 79, and so on. An odd length leaves the first character XORed with 0x37, and an empty
 * string returns empty. decode is only a second name for xorDecode.
 */
package com.valledor;

public class StringXor {
    public static String decode(String encoded) { return xorDecode(encoded); }

    public static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] decodedChars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            int encodedChar = encoded.charAt(i) ^ 0x37;
            decodedChars[i--] = (char) encodedChar;
            if (i >= 0) {
                encodedChar = encoded.charAt(i) ^ 79;
                decodedChars[i] = (char) encodedChar;
            } else {
                return new String(decodedChars);
            }
        }
        return new String(decodedChars);
    }
}
