/*
 * Undoes an XOR applied to characters in turn, walking from the last character back to the first
 * with the keys 0xc and 0x25.
 */
package com.valledor;

public final class XorText
{
    public static String unscrambleText(String text)
    {
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // Décode de la fin vers le début en alternant deux clés XOR
        while(index >= 0)
        {
            char current = text.charAt(index);
            int previous = index - 1;
            // The last character always takes 0xc. For three characters, indices 2 and 0 take 0xc
            // and index 1 takes 0x25; for four, indices 3 and 1 take 0xc and indices 2 and 0 take
            // 0x25.
            chars[index] = ((char)(current ^ 0xc));
            if(previous < 0)
            {
                break;
            }
            else
            {
                index = previous - 1;
                chars[previous] = ((char)(text.charAt(previous) ^ 0x25));
            }
        }

        String result = new String(chars);
        return result;
    }

    /**
     * Short alias that passes straight to unscrambleText.
     */
    public static String decode(String s) { return unscrambleText(s); }
}
