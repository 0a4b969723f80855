/*
 * Stand-in for the AdMarvel SDK's XML reader (com.admarvel.android.ads.AdMarvelXMLReader): reads
 * the ad response XML; getParsedXMLData() is its root element with its attributes.
 */
package com.admarvel.android.ads;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class AdMarvelXMLReader {

    private final AdMarvelXMLElement root = new AdMarvelXMLElement();

    public AdMarvelXMLReader(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                root.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        } catch (Exception e) {
            // An unreadable response has no attributes.
        }
    }

    public AdMarvelXMLElement getParsedXMLData() {
        return root;
    }
}
