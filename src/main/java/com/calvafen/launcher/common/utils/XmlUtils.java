/*
 * Puts an XmlPullParser on the document's root element and checks its name before the caller reads
 * on.
 */
package com.calvafen.launcher.common.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class XmlUtils {

	/**
	 * Moves the parser to the first start tag and fails when it is not named firstElementName.
	 */
	public static void beginDocument(XmlPullParser parser, String firstElementName)
			throws XmlPullParserException, IOException {
		int type;
		// Skips text, comments and anything else before the first start tag; an empty document
		// reaches END_DOCUMENT and fails below.
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
		}
		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}
		// On return the parser sits on the root start tag, so the caller's next() moves into its
		// content.
		if (!parser.getName().equals(firstElementName)) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
					+ ", expected " + firstElementName);
		}
	}
}
