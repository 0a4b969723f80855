package com.garrobex.mobile.core.http;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the date formats HTTP allows in headers such as Expires.
 */
public final class HttpDateTime {

	/**
	 * RFC 1123 ("Sun, 06 Nov 1994 08:49:37 GMT"), RFC 850 ("Sunday, 06-Nov-94 08:49:37 GMT") and
	 * ANSI C asctime ("Sun Nov  6 08:49:37 1994").
	 */
	private static final String[] PATTERNS = {
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"EEEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE MMM d HH:mm:ss yyyy",
	};

	private HttpDateTime() {
	}

	/**
	 * @return the time in milliseconds since 1970.
	 * @throws IllegalArgumentException if the text is in none of the HTTP date formats, as with
	 * "0" or "-1" that servers send to mean "already expired".
	 */
	public static long parse(String timeString) throws IllegalArgumentException {
		if (timeString != null) {
			String text = timeString.trim().replaceAll("\\s+", " ");
			for (String pattern : PATTERNS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				format.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date date = format.parse(text, position);
				if (date != null && position.getIndex() == text.length()) {
					return date.getTime();
				}
			}
		}
		throw new IllegalArgumentException("Invalid HTTP date: " + timeString);
	}
}
