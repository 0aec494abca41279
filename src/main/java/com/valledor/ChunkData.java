/*
 * Holds three IntGrid layers, a boolean mask and a private byte array. applyTo writes another
 * chunk's layers and mask into this one, at the offset and size an Animator gives, then hands both
 * byte arrays to ByteArrays.combine; unpack converts this chunk's bytes to text. The static
 * unscramble, and get, which only calls it, work on strings and use no instance state.
 */
package com.valledor;

/**
 * Three tile layers of a map region, with a boolean mask and packed bytes.
 */
public final class ChunkData {
    public final IntGrid primary;
    public final IntGrid secondary;
    public final IntGrid tertiary;
    public final boolean[][] mask;

    private final byte[] packed;

    public ChunkData(IntGrid primary, IntGrid secondary, IntGrid tertiary, boolean[][] mask, byte[] packed) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.mask = mask;
        this.packed = packed;
    }

    // XORs the characters from the end, alternating between two keys.
    public static String unscramble(String encoded) {
        // Worked trace for length 3: index 2 is XORed with 67, index 1 with 22 and index 0 with
        // 67. The last character always takes 67, so index 0 takes 67 when the length is odd and
        // 22 when it is even.
        int length = encoded.length();
        char[] out = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            char c = encoded.charAt(pos);
            pos--;
            out[pos + 1] = (char) (c ^ 67);
            if (pos < 0) {
                break;
            }
            char c2 = encoded.charAt(pos);
            pos--;
            out[pos + 1] = (char) (c2 ^ 22);
        }
        return new String(out);
    }

    public void applyTo(ChunkData other, Animator m) {
        copyGrid(primary, other.primary, m);
        copyGrid(secondary, other.secondary, m);
        copyGrid(tertiary, other.tertiary, m);
        if (other.mask != null) {
            // The source region always starts at [0][0]. position.x is the first destination index
            // and position.y the second. size.width rows, each size.height long, are copied.
            // Example: position (2,5) and size 3x4 copy source rows 0..2, cells 0..3, into rows
            // 2..4, cells 5..8.
            int startRow = m.position.y;
            int contentWidth = m.size.height;
            int destRow = m.position.x;
            for (int i = 0; i < m.size.width; i++) {
                // arraycopy throws if the region runs past either array, so the Animator must fit
                // inside both masks.
                System.arraycopy(other.mask[i], 0, mask[destRow], startRow, contentWidth);
                destRow++;
            }
        }
        // The byte arrays are combined after the grids and mask have been copied, and the mask
        // copy is skipped when the other chunk has no mask.
        ByteArrays.combine(packed, other.packed);
    }

    public String unpack() {
        // Delegates to ByteArrays.toText with this chunk's bytes and the fixed argument 4.
        return ByteArrays.toText(packed, 4);
    }

    /**
     * Uses the same region mapping as the mask copy in applyTo. A null source layer is skipped, so
     * that destination layer keeps its cells.
     */
    private static void copyGrid(IntGrid dest, IntGrid src, Animator m) {
        if (src == null) {
            return;
        }
        int startRow = m.position.y;
        int contentWidth = m.size.height;
        int destRow = m.position.x;
        for (int i = 0; i < m.size.width; i++) {
            System.arraycopy(src.cells[i], 0, dest.cells[destRow], startRow, contentWidth);
            destRow++;
        }
    }

    /**
     * Returns exactly what unscramble returns.
     */
    public static String get(String s) { return unscramble(s); }
}
