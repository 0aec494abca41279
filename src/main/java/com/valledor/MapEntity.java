/*
 * Holds a map entity's name, position, scale and rotation as public mutable fields, and a static
 * routine that XORs characters from the end of a string, alternating 0x39 and 0x13 exactly as the
 * one in GameContext2 does with its own pair.
 */
package com.valledor;

import com.badlogic.gdx.math.Vector2;

public class MapEntity
{
    public String name;
    public Vector2 position;
    public float scale;
    public float rotation;
    
    public static String decrypt(String e)
    {
        char[] decrypted = new char[e.length()];
        for (int i = e.length() - 1; i >= 0; i--)
        {
            decrypted[i] = (char)(e.charAt(i) ^ 0x39);
            if (--i >= 0)
            {
                decrypted[i] = (char)(e.charAt(i) ^ 0x13);
            }
            else
            {
                break;
            }
        }
        return new String(decrypted);
    }
}
