/*
 * Restores text by XOR-ing each character with one of two fixed keys; decode is just another name
 * for decodeXor.
 */
package com.valledor;

public final class XorStringDecoder {

    public static String decode(String str) { return decodeXor(str); }

    // Walks from the end, XOR-ing characters alternately with two keys.
    public static String decodeXor(String str) {
        int length = str.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (str.charAt(i) ^ '`');
            int previous = i - 1;
            if (previous < 0) {
                break;
            }
            int next = previous - 1;
            chars[previous] = (char) (str.charAt(previous) ^ '\u001d');
            i = next;
        }
        return new String(chars);
    }
}
