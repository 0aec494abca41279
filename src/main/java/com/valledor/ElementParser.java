package com.valledor;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Element parser interface.
 */
public interface ElementParser {

	/**
	 * Parses an XML element from the given parser.
	 * @throws IOException
	 *            If an I/O exception occurs during reading.
	 * @throws XmlPullParserException
	 *            If a malformed XML document was parsed.
	 */
	void parseElement(XmlResourceParser parser, String tagName) throws IOException, XmlPullParserException;
}
