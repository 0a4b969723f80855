package com.garrobex.mobile.core.util;

import android.os.SystemClock;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries live for a fixed time (measured on the elapsed-realtime clock). An entry older than that is handed to the
 * EvictionPolicy when it is next read; the policy decides what becomes of it (typically it
 * removes it), and the read then returns what the map still holds for the key.
 */
public class TimedHashMap<K, V> {

	public interface EvictionPolicy<K, V> {
		void evict(Map.Entry<K, V> entry);
	}

	private final long mTimeToLive;
	private final EvictionPolicy<K, V> mEvictionPolicy;
	private final HashMap<K, V> mValues = new HashMap<K, V>();
	private final HashMap<K, Long> mPutTimes = new HashMap<K, Long>();

	/**
	 * @param timeToLive - how long an entry stays fresh, in milliseconds.
	 * @param evictionPolicy - what to do with an entry that is older.
	 */
	public TimedHashMap(long timeToLive, EvictionPolicy<K, V> evictionPolicy) {
		mTimeToLive = timeToLive;
		mEvictionPolicy = evictionPolicy;
	}

	public synchronized V get(Object key) {
		Long putTime = mPutTimes.get(key);
		if (putTime != null && SystemClock.elapsedRealtime() - putTime > mTimeToLive && mEvictionPolicy != null) {
			@SuppressWarnings("unchecked")
			K k = (K) key;
			mEvictionPolicy.evict(new AbstractMap.SimpleImmutableEntry<K, V>(k, mValues.get(key)));
		}
		return mValues.get(key);
	}

	public synchronized V put(K key, V value) {
		mPutTimes.put(key, SystemClock.elapsedRealtime());
		return mValues.put(key, value);
	}

	public synchronized V remove(Object key) {
		mPutTimes.remove(key);
		return mValues.remove(key);
	}
}
