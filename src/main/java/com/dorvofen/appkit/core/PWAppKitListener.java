package com.dorvofen.appkit.core;

import com.dorvofen.appkit.configuration.models.PWAppConfiguration;

/**
 * Receives the outcome of {@link PWAppKit#fetchConfiguration(android.content.Context, PWAppKitListener)}
 * on the main thread.
 */
public interface PWAppKitListener {

	/**
	 * A configuration was found: fetched from the server, or else taken from the cache or the bundled asset.
	 *
	 * @param configuration the configuration found.
	 * @param forceUpgrade  true if the configuration forces an upgrade of this build.
	 */
	public void onConfigurationFetched(PWAppConfiguration configuration, boolean forceUpgrade);

	/**
	 * Neither the server, the cache nor the bundled asset gave a configuration.
	 */
	public void onConfigurationFetchFailed();
}
