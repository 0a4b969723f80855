package com.garrobex.mobile.core.http;

/**
 * One HTTP header: a name and its value.
 * @see HttpHeaders
 */
public class HttpHeader {

	public String name;
	public String value;

	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
