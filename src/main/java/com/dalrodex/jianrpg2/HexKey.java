/*
 * Builds key bytes: it joins the optional prefix, the number, the suffix and a fixed tail, keeps
 * characters 1 to 8, hex-encodes them and returns that text's bytes.
 */
package com.dalrodex.jianrpg2;

public final class HexKey {
    public static byte[] build(String prefix, int mod, String suffix) {
        StringBuffer builder = new StringBuffer();
        if (prefix != null) {
            builder.append(prefix);
        }

        builder.append(mod).append(suffix).append("mMcShCsTr");
        // The nine-char literal plus at least one digit keeps substring(1, 9) in range.
        return ByteEncoder.encode(builder.toString().substring(1, 9).getBytes()).getBytes();
    }
}
