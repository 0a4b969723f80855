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
		// Keyed by the Context object passed in, so two Activities get separate instances even
		// though both wrap the same application context.
		SimplePush instance = instances.get(context);
		if(instance==null){
			instance = new SimplePushBase(context);
			instances.put(context, instance);
		}
		return instance;
	}
}
