/*
 * Two static helpers: a pull-parser loop that hands nested start tags to a handler, and a pairwise
 * XOR decoder.
 */
package com.valledor;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
    /**
     * Call this with the parser on the parent's start tag, whose name becomes the stop tag. Every
     * start tag at any depth goes to the handler. The loop ends at the first end tag with the
     * parent's name, so a nested element of the same name stops it early, or at end of document.
     */
    public static void parseChildren(XmlResourceParser parser, ElementParser handler) throws IOException, XmlPullParserException {
        String endTag = parser.getName();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (type == XmlPullParser.START_TAG) {
                handler.parseElement(parser, parser.getName());
            } else if (type == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                break;
            }
        }
    }

    /**
     * The last character is XORed with 92 and the one before with 56, alternating toward the
     * start. For an odd length the first character uses 92.
     */
    public static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] decodedChars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            int encodedChar = encoded.charAt(i) ^ 92;
            decodedChars[i--] = (char) encodedChar;
            if (i >= 0) {
                encodedChar = encoded.charAt(i) ^ 56;
                decodedChars[i] = (char) encodedChar;
            } else {
                return new String(decodedChars);
            }
        }
        return new String(decodedChars);
    }
}
