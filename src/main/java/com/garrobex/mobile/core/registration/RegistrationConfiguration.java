package com.garrobex.mobile.core.registration;

import com.garrobex.mobile.core.uri.URIUtil;

/**
 * Settings of the account registration service that the registration requests call: its base
 * URL (the method name is appended), the developer id, and the product and promo codes, which
 * depend on the mail domain of the new screen name.
 */
public class RegistrationConfiguration {

	private static final String REG_URL = "https://reg.example/registration/";
	private static final String DEV_ID = "YOUR_REGISTRATION_DEV_ID";
	private static final String AIM_DOMAIN = "@aim.com";
	private static final String AIM_REGISTRATION_TYPE = "aim";
	private static final String REGISTRATION_TYPE = "garrobex";
	private static final String AIM_PROMO_CODE = "YOUR_AIM_PROMO_CODE";
	private static final String PROMO_CODE = "YOUR_PROMO_CODE";

	public static String getRegUrl() {
		return URIUtil.server(REG_URL);
	}

	public static String getDevId() {
		return DEV_ID;
	}

	private static boolean isAIM(String email) {
		return email != null && email.toLowerCase().endsWith(AIM_DOMAIN);
	}

	public static String getRegistrationType(String email) {
		return isAIM(email) ? AIM_REGISTRATION_TYPE : REGISTRATION_TYPE;
	}

	public static String getPromoCode(String email) {
		return isAIM(email) ? AIM_PROMO_CODE : PROMO_CODE;
	}

	public static String getAIMPromoCode() {
		return AIM_PROMO_CODE;
	}
}
