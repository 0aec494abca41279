/*
 * Working back from the last character, XORs the characters alternately with 0x68 and 0x67.
 */
package com.valledor;

public class XorDecoder
{
    public static String xorDecode(String input) { return decode(input); }

    public static String decode(String input)
    {
        int n = input.length();
        char[] result = new char[n];
        while (--n >= 0)
        {
            int position = n;
            char c = input.charAt(n);
            c ^= 0x68;
            result[position] = c;

            // Stops here when the first character was keyed with 0x68.
            if (--n < 0) break;

            position = n;
            c = input.charAt(n);
            c ^= 0x67;
            result[position] = c;
        }
        return new String(result);
    }
}
