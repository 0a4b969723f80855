/*
 * Keeps the Medialets adapter version reported by getAdapterVersion.
 */
package com.admarvel.android.admarvelmedialetsadapter;

class Version {
	static String ADAPTER_VERSION = "2.1.2";
}
