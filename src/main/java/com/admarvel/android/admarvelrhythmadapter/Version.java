/*
 * Holds the adapter version string as a package-visible static field.
 */
package com.admarvel.android.admarvelrhythmadapter;

class Version {

	static String ADAPTER_VERSION = "2.1.2";

}
