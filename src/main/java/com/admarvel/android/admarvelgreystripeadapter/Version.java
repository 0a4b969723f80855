/*
 * Keeps the adapter version string shared within this package.
 */
package com.admarvel.android.admarvelgreystripeadapter;

class Version {
	static String ADAPTER_VERSION = "2.1.2";
}
