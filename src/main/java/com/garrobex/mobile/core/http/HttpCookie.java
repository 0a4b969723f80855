package com.garrobex.mobile.core.http;

/**
 * One cookie: a name and its value (null sends the name alone).
 * @see HttpHeaders
 */
public class HttpCookie {

	public String name;
	public String value;

	public HttpCookie(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
