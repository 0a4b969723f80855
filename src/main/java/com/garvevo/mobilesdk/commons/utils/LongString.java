package com.garvevo.mobilesdk.commons.utils;

import java.util.ArrayList;

/**
 * A text too long for one log line, cut into pieces.
 */
public class LongString {

    private final String originalString;

    public LongString(String originalString) {
        this.originalString = originalString == null ? "null" : originalString;
    }

    /**
     * Cuts the text into consecutive pieces of at most maxLength characters. An empty text gives
     * one empty piece.
     */
    public ArrayList<String> splitOriginalString(int maxLength) {
        ArrayList<String> pieces = new ArrayList<String>();
        int start = 0;
        do {
            int end = Math.min(originalString.length(), start + maxLength);
            pieces.add(originalString.substring(start, end));
            start = end;
        } while (start < originalString.length());
        return pieces;
    }
}
