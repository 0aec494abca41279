package com.valledor;

// Decoder of hidden texts whose scheme is not in the source: the text is handed back as it is.
public final class MessageTexts {
    private MessageTexts() {
    }

    public static String get(String s) {
        return s;
    }
}
