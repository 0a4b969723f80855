/*
 * Implements SimplePush by handing registration, tag sending and sandbox queries to a Registrar
 * built on the application context. The handler, tags, network type and network ids live in static
 * SharedData fields, so every instance shares them. register proceeds only when a network type is
 * set; for GCM it first stores either the caller's ids or the sender_id string resource. Tracing
 * is one static switch that also governs the trace calls made by the handler and service.
 */
package com.garrobex.push.sdk;

import android.content.Context;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.List;

public class SimplePushBase implements SimplePush{

	private static final String TAG = SimplePushBase.class.getSimpleName();
	protected final Context context;
	protected final Registrar registrar;
	/**
	 * Static, so enabling tracing on any instance turns it on for every caller of trace().
	 */
	private static boolean traceEnabled = false;

	SimplePushBase(final Context contextIn){
		// Only the application context is kept, so no Activity is held by this object.
		context = contextIn.getApplicationContext();
		registrar = new Registrar(context);
	}

	@Override
	public void enableTracing(final boolean trace) {
		traceEnabled = trace;
	}

	@Override
	public void forceSandbox(final boolean flag) {
		Registrar.sandboxOverride = flag;
	}

	@Override
	public ResultReceiver getHandler() {
		return SharedData.handler;
	}

	@Override
	public List<String> getTags() {
		trace();
		return SharedData.getTags(context);
	}

	@Override
	public boolean isRegistered() {
		return registrar.isRegistered();
	}

	@Override
	public boolean register(final String... networkId) {
		boolean registered = false;
		if(SharedData.networkType!=SharedData.NetworkType.NONE){
			if(SharedData.networkType == SharedData.NetworkType.GCM){
				// With no ids given, the sender_id resource is used; if it is missing, false is
				// returned before the registrar is called.
				if(networkId.length>0) SharedData.networkIds = networkId;
				else{
					String sender = getGCMSender();
					if(sender==null) return registered;
					SharedData.networkIds = new String[]{sender};
				}
			}

			registered = registrar.register();
		}
		return registered;
	}

	@Override
	public void setHandler(final ResultReceiver handler) {
		SharedData.handler = handler;
	}

	@Override
	public void setTags(final List<String> tags) {
		trace();
		// Tags are stored locally first, then sent through the registrar.
		SharedData.setTags(context, tags);
		registrar.sendTags(tags);
	}

	@Override
	public void unregister() {
		registrar.unregister();
	}

	@Override
	public boolean usingSandbox() {
		return registrar.useSandbox();
	}

	public String getGCMSender() {
		String sender = null;
		try {
			// Reads the sender_id field of the app package's generated R$string class by
			// reflection; any failure, such as a missing class or field, is caught and logged, and
			// null is returned.
			Integer senderIdRes =
					(Integer) (Class
						.forName(context.getPackageName()+".R$string")
						.getField("sender_id").get((Object)null));
			sender = context.getString(senderIdRes);
		} catch (Exception e){
			Log.e(TAG, "GCM sender_id not found in resources");
		}
		return sender;
	}
	
	public static void trace(){
		if(!traceEnabled) return;
		
		// index 3 is the caller of trace()
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		Log.i(TAG, "at " + stackTrace[3]);
	}
	
	public static void trace(String message){
		if(!traceEnabled) return;
		if(message!=null) 
			Log.i(TAG, message);
	}
}
