/*
 * Static helpers that XOR one byte array into another and print a prefix of an array as lower-case
 * hex.
 */
package com.valledor;

/**
 * Helpers for byte arrays such as the content hashes of map layers.
 */
public final class ByteArrays {

    /** XORs {@code other} into {@code target}, byte by byte, over their common length. */
    public static void combine(byte[] target, byte[] other) {
        if (target == null || other == null) {
            return;
        }
        // Bytes past the shorter length are left alone: a 4-byte target and a 2-byte other change
        // only target[0] and target[1].
        int n = Math.min(target.length, other.length);
        for (int i = 0; i < n; i++) {
            target[i] ^= other[i];
        }
    }

    /** Writes the first {@code count} bytes (all if fewer) as lower-case hex. */
    public static String toText(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        int n = Math.min(count, bytes.length);
        for (int i = 0; i < n; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints "ff"
            // instead of a sign-extended value.
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
