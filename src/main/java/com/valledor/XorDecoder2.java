/*
 * Walks back from the last character, XORing it and every second character before it with 0x48 and
 * the characters between with 0x61, so the output has the same length as the input.
 */
package com.valledor;

public final class XorDecoder2 {
    public static String decode(String encoded) {
        int n = encoded.length();
        char[] out = new char[n];

        // Alternating XOR keys, starting from the last character
        int i = n - 1;
        while (i >= 0) {
            out[i] = (char) (encoded.charAt(i) ^ 0x48);
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            out[prev] = (char) (encoded.charAt(prev) ^ 0x61);
            i = prev - 1;
        }

        return new String(out);

    }
    }
