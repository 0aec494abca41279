/*
 * Turns a byte array into text by passing all of it, for its full length, to ByteArrays.toText; a
 * null array throws.
 */
package com.dalrodex.jianrpg2;

import com.valledor.ByteArrays;

/** Writes bytes as text: two lower-case hex digits per byte. */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        return ByteArrays.toText(bytes, bytes.length);
    }
}
