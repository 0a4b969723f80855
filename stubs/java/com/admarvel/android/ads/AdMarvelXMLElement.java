/*
 * Stand-in for the AdMarvel SDK's XML element (com.admarvel.android.ads.AdMarvelXMLElement): an
 * element of the ad response with its attributes.
 */
package com.admarvel.android.ads;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelXMLElement {

    private final Map<String, String> attributes = new HashMap<String, String>();

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
