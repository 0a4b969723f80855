package com.dorvofen.appkit.core;

import android.content.Context;

/**
 * Decides whether the minimum supported version of a configuration is above the running build, in which
 * case the upgrade is forced.
 *
 * @see PWAppKit#setVersionComparator(PWAppKitVersionComparator)
 */
public interface PWAppKitVersionComparator {

	/**
	 * @param context       current context, to read the running build from.
	 * @param versionString the minimum supported version of the configuration.
	 * @return true if versionString is higher than the running build.
	 */
	public boolean isVersionHigherThanCurrentVersion(Context context, String versionString);
}
