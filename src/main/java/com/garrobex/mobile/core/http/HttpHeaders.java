package com.garrobex.mobile.core.http;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP headers and cookies of a request or a response. Header names are matched ignoring case.
 * @see HttpRequest
 * @see HttpResponse#headers
 */
public class HttpHeaders {

	private final ArrayList<HttpHeader> mHeaders = new ArrayList<HttpHeader>();
	private final ArrayList<HttpCookie> mCookies = new ArrayList<HttpCookie>();

	/**
	 * Builds the headers of a response received from {@param url}. Each Set-Cookie header is also
	 * kept as a cookie (its name=value part), so the headers can be passed to a later request to
	 * send the cookies back. Null headers give null.
	 */
	public static HttpHeaders parseHeaders(String url, Header[] headers) {
		if (headers == null) {
			return null;
		}
		HttpHeaders result = new HttpHeaders();
		for (Header header : headers) {
			result.addHeader(header.getName(), header.getValue());
			if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
				String cookie = header.getValue();
				int end = cookie.indexOf(';');
				if (end >= 0) {
					cookie = cookie.substring(0, end);
				}
				int eq = cookie.indexOf('=');
				if (eq < 0) {
					result.mCookies.add(new HttpCookie(cookie.trim(), null));
				} else {
					result.mCookies.add(new HttpCookie(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim()));
				}
			}
		}
		return result;
	}

	/**
	 * Adds a header, keeping any other header of the same name.
	 */
	public void addHeader(String name, String value) {
		mHeaders.add(new HttpHeader(name, value));
	}

	/**
	 * Sets the value of the first header of that name, or adds the header if there is none.
	 */
	public void setHeader(String name, String value) {
		for (HttpHeader header : mHeaders) {
			if (header.name != null && header.name.equalsIgnoreCase(name)) {
				header.value = value;
				return;
			}
		}
		addHeader(name, value);
	}

	/**
	 * @return the value of the first header of that name, or null.
	 */
	public String getHeaderValue(String name) {
		for (HttpHeader header : mHeaders) {
			if (header.name != null && header.name.equalsIgnoreCase(name)) {
				return header.value;
			}
		}
		return null;
	}

	public boolean containsHeader(String name) {
		return getHeaderValue(name) != null;
	}

	public HttpHeader[] getHeaders() {
		return mHeaders.toArray(new HttpHeader[mHeaders.size()]);
	}

	public List<HttpCookie> getCookies() {
		return mCookies;
	}
}
