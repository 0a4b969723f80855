package com.garrobex.mobile.core.registration;

/**
 * GetASQRequest fills id from a field's key text and label from its value text.
 */
public class AOLSecurityQuestion {
	/**
	 * The label, example: What city were you born in?
	 */
	public String label;
	
	/**
	 * Id of the ASQ (question).
	 */
	public String id;
}
