/*
 * Routes events to listeners keyed by the concrete event class each listener handles. A listener's
 * class is found by reflection on its onEvent method when it is added or removed, and
 * dispatchEvent looks listeners up by the event's runtime class, so a listener only hears events
 * of exactly that class, not subclasses. Registration and dispatch share one synchronized map, and
 * dispatchEventOnUiThread defers dispatch to the given Handler's thread.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Handler;
import android.util.Log;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.events.BaseEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventManager{

	private Handler mHandler;
	/**
	 * Maps each event class to its listeners in registration order; a listener whose type can't be
	 * found is filed under the null key, which HashMap allows.
	 */
	private HashMap<Class<BaseEvent>, List<EventListener<BaseEvent>>> mEventMap = new HashMap<Class<BaseEvent>, List<EventListener<BaseEvent>>>();

	public EventManager(Handler handler) {
		
		mHandler = handler;
	}
	
	// The event type is the parameter type of the listener's typed onEvent method
	private Class getEventType(EventListener<BaseEvent> eventListener){
		
		if(eventListener == null)
			return null;
		
		Class<?extends EventListener> eventListenerClass;
		Method[] eventListenerMethods;
		Class<?>[] methodParameterTypes;
		
		try 
		{
			eventListenerClass = eventListener.getClass();
			eventListenerMethods = eventListenerClass.getMethods();
			// Erasure gives a generic listener an extra onEvent(BaseEvent) bridge method, so that
			// one is skipped and the first onEvent with a narrower parameter type decides the key.
			for( Method method : eventListenerMethods){
				
				if(method.getName().equals("onEvent")){
					methodParameterTypes = method.getParameterTypes();
					if(methodParameterTypes[0] != BaseEvent.class){
						return methodParameterTypes[0];
					}
				}
			}
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
			
		}

		return null;
	}
	

	public synchronized void addEventListener(EventListener eventListener){
		
		List<EventListener<BaseEvent>>eventListeners;
		Class eventType = getEventType(eventListener);
		
		eventListeners = mEventMap.get(eventType);
		if(eventListeners == null){
			eventListeners = new ArrayList<EventListener<BaseEvent>>();
			mEventMap.put(eventType, eventListeners);
		}
		
		// The contains check keeps a listener from being added twice and so from being called
		// twice per event.
		if(!eventListeners.contains(eventListener)) 
			eventListeners.add(eventListener);
		
	}
	
	public synchronized void removeEventListener(EventListener eventListener){
		
		List<EventListener<BaseEvent>>eventListeners;
		Class eventType = getEventType(eventListener);
		
		eventListeners = mEventMap.get(eventType);
		// Removing leaves the list in the map even when it becomes empty.
		if(eventListeners != null && eventListeners.contains(eventListener)) 
			eventListeners.remove(eventListener);
		
	}

	
	public void dispatchEventOnUiThread(final BaseEvent event){
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				dispatchEvent(event);
			}
		});
	}

	@SuppressWarnings("unchecked")
	synchronized public void dispatchEvent(final BaseEvent event){
		
		List<EventListener<BaseEvent>>eventListeners;
		Class eventType = event.getClass();
		
		eventListeners = mEventMap.get(eventType);
		if(eventListeners != null){
			
			long threadId;
			// Bit 2 of sTrace turns on the debug line; the verbose dump of the whole event also
			// needs sLogLevel 3 or more.
			if(((Globals.sTrace & 2) != 0)){
				
				threadId = Thread.currentThread().getId();
				if((Globals.sTrace & ~0) != 0)
					Log.d("MF","(" + threadId + ")EventMaager.dispatchEvent: type=" + event.getType() + " listeners=" + eventListeners.size());
				
				if(Globals.sLogLevel >= 3)
					Log.v("MF","(" + threadId + ")EventMaager.dispatchEvent: event=" + event );
			}
				
			for(EventListener<BaseEvent> eventListener:eventListeners){
				
				eventListener.onEvent(event);
			}
		}
		
	}
}
