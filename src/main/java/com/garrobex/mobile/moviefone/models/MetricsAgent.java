package com.garrobex.mobile.moviefone.models;

import android.content.Context;

import com.garrobex.mobile.core.metrics.Metrics;

/**
 * Static helpers used to interact with our Metrics APIs 
 *
 */
public class MetricsAgent
{
	/**
	 * Starts the metrics session
	 * 
	 * @param applicationContext - Required.
	 */
	public static void start(Context applicationContext)
	{		
		// Paired with stop. MetricsActivity calls start in onStart and stop in onStop.
		Metrics.start(applicationContext);
	}
	
	/**
	 * Stops the metrics session
	 * 
	 * @param applicationContext - Required.
	 */
	public static void stop(Context applicationContext)
	{
		// The context is taken for symmetry with start but is not passed on.
		Metrics.stop();
	}
	
	/**
	 * This method records a foreground page view.
	 * 
	 * @param referer - Optional; this parameter represents the previous page view.
	 */
	public static void pageview(String referer)
	{
		Metrics.pageview(referer);
	}
	
	/**
	 * This method records an event.
	 * 
	 * @param id - Required; this is a required parameter which identifies each event.
	 */
	public static void event(String id)
	{
		Metrics.event(id);
	}
}
