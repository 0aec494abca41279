/*
 * Single call to android.util.Base64.decode with DEFAULT flags; malformed text makes it throw
 * IllegalArgumentException.
 */
package com.valledor;

import android.util.Base64;

// Turns the Base64 text of a map layer's data element into the bytes it stands for.
public final class DataDecoder {
    public static byte[] decodeBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
