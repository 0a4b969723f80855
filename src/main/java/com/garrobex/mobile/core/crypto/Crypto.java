package com.garrobex.mobile.core.crypto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encoding helpers for text that goes into URLs.
 */
public class Crypto {

	/**
	 * Encodes a string as JavaScript's encodeURIComponent does: UTF-8, every character escaped
	 * except letters, digits and - _ . ! ~ * ' ( ). A space becomes "%20", not "+". Null gives "".
	 */
	public static String encodeURIComponent(String component) {
		if (component == null) {
			return "";
		}
		try {
			return URLEncoder.encode(component, "UTF-8")
					.replace("+", "%20")
					.replace("%21", "!")
					.replace("%27", "'")
					.replace("%28", "(")
					.replace("%29", ")")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			return component;
		}
	}
}
