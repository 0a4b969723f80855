package com.garrobex.mobile.core.http;

import android.graphics.Bitmap;

import com.garrobex.mobile.core.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * HttpResponse class contains data received from HTTP server, HTTP status, text and headers received.
 * @see HttpRequest
 */

public class HttpResponse {

	/**
	 * Special value meaning the content never expires
	 */
	public static final long EXPIRES_NEVER = -1;

	/**
	 * response date time.
	 */
	public long received;
	
	/**
	 * statusText contains text string returned from HTTP server
	 */
	public String statusText;
	
	/**
	 * Status of the HTTP request execution.
	 * {@link HttpResponseStatus#HTTP_OK} means that entire content is received.
	 * {@link HttpResponseStatus#HTTP_FAILURE} means that HTTP request was failed.
	 */
	public int status = HttpResponseStatus.HTTP_FAILURE;
	/**
	 * Stays null when no server response was received.
	 */
	public HttpHeaders headers = null;
	/**
	 * String value of Expires HTTP header
	 */
	public String expiresString = null;
	/**
	 * Expires time in milliseconds since 1970
	 */
	public long expires = EXPIRES_NEVER;
	public String mimeType;
	public String encoding;
	public String transferEncoding;
	/**
	 * Length of received content
	 */
	long contentLength;
	/**
	 * Received bytes
	 */
	byte[] data = null;
	/**
	 * The same as {@link #data} bytes but converted to String
	 */
	String responseText = null;
	/**
	 * It is not null if received content is image of any type and bitmap was successfully parsed
	 */
	Bitmap bitmap = null;

	/**
	 * For bitmap responses the received bytes are not kept. This re-encodes the bitmap as PNG, so
	 * the result can differ from what was sent, and it is cached after the first call.
	 */
	public byte[] getData() {
		if (bitmap != null && data == null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
		}
		return data;
	}
	
	/**
	 * Get length of the HTTP content.
	 * @return length of the HTTP content.
	 */
	public long getContentLength() {
		return contentLength;
	}
	
	/**
	 * Get bitmap object restored from http responce binary stream. 
	 * If content type was not bitmap or could not restore bitmap from
	 * the responce stream null returned 
	 * @return bitmap object or null
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Check if cached content is expired.
	 * @return true if an expires value is set and it is earlier than the current time
	 */
	public boolean isExpired() {
		// An expires value equal to the current time does not count as expired. A value of 0
		// always does.
		return (expires != EXPIRES_NEVER && ((System.currentTimeMillis() - expires) > 0));
	}
	
	/**
	 * Returns text representation of the downloaded content.
	 * @return text representation of the downloaded content.
	 */
	public String getResponseText() {
		// Cached after the first call, so later changes to data or encoding are not reflected.
		if (responseText == null) {
			if (data != null) {
				// UTF-8 is the default. "utf-16be" and "utf-16le" are checked before "utf-16"
				// because it is a substring of both.
				String enc = "UTF-8";
				if (!StringUtil.isNullOrEmpty(encoding)) { 
					if (encoding.indexOf("utf-8") != -1) {
						enc = "UTF-8";
					} else if (encoding.indexOf("iso-8859-1") != -1) {
						enc = "ISO-8859-1";
					} else if (encoding.indexOf("utf-16be") != -1) {
						enc = "UTF-16BE";
					} else if (encoding.indexOf("utf-16le") != -1) {
						enc = "UTF-16LE";
					} else if (encoding.indexOf("utf-16") != -1) {
						enc = "UTF-16";
					} else if (encoding.indexOf("us-ascii") != -1) {
						enc = "US-ASCII";
					}
				}
				try {
					responseText = new String(data, enc);
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform default charset.
					responseText = new String(data);
				}
			} else {
				responseText = "";
			}
		}
		return responseText;
	}
	
}
