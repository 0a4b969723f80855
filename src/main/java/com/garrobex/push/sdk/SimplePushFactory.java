package com.garrobex.push.sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory that creates and caches one {@link SimplePush} instance per {@link Context}
 * and returns it as the interface type.
 *
 */
public final class SimplePushFactory {
	static Map<Context, SimplePush> instances = new ConcurrentHashMap<Context, SimplePush>();

	private SimplePushFactory(){/* Not instantiated */}

	public static SimplePush getSimplePush(final Context context){
		// Keyed by the application context, so two Activities of the same application share
		// one instance and no Activity is held by this static map.
		final Context appContext = context.getApplicationContext();
		SimplePush instance = instances.get(appContext);
		if(instance==null){
			instance = new SimplePushBase(appContext);
			instances.put(appContext, instance);
		}
		return instance;
	}
}
