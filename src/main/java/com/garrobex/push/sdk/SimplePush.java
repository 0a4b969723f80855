package com.garrobex.push.sdk;

import android.os.ResultReceiver;

import java.util.List;

/**
 * Interface for Simple Push
 * 
 */
public interface SimplePush {

	/**
	 * Enable debug tracing for this application
	 * 
	 * @param enabled
	 *            tracing enabled
	 */
	public void enableTracing( boolean enabled );

	/**
	 * Force sandbox regardless of app debug state
	 * 
	 * @param state
	 *            force state
	 */
	public void forceSandbox( boolean state );

	/**
	 * Get the current application message handler
	 * 
	 * @return message handler or null
	 */
	public ResultReceiver getHandler();

	/**
	 * Get the tags associated with the device
	 * 
	 * @return tags list
	 */
	public List<String> getTags();

	/**
	 * Determine if the application has registered.
	 * 
	 * @return true if this application is registered, false otherwise
	 */
	public boolean isRegistered();

	/**
	 * Register the application
	 * 
	 * @param senderIds
	 *            optional list of device push GCM sender Ids
	 * 
	 * @return true if service started, false otherwise
	 */
	public boolean register( String... senderIds );

	/**
	 * Set the application message handler
	 * 
	 * <p>
	 * The behavior of existing messages when there is no application handler is
	 * undefined. Best practice is to register the application handler prior to
	 * scheduling an application alarm manager and/or bootstrapping any other
	 * entry points at application launch.
	 * 
	 * <p>
	 * Enabling push notifications, but not setting a handler, is not
	 * recommended
	 * 
	 * @param handler
	 *            message handler or null
	 */
	public void setHandler( ResultReceiver handler );

	/**
	 * Set the tags associated with the device
	 * 
	 * @param tags
	 *            tags list
	 */
	public void setTags( List<String> tags );

	/**
	 * Unregister the application
	 */
	public void unregister();

	/**
	 * Determine if sandbox is being used
	 * 
	 * <p>
	 * The sandbox is used when the application is running in debug mode or it
	 * has been forced via {@link #forceSandbox(boolean)}.
	 * 
	 * @return true if sandbox is being used, false otherwise
	 */
	public boolean usingSandbox();
}
