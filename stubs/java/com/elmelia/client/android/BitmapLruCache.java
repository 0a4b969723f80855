/*
 * Stand-in for the VDO SDK's bitmap cache (com.elmelia.client.android.BitmapLruCache): an LRU
 * cache of a number of entries.
 */
package com.elmelia.client.android;

import android.util.LruCache;

public class BitmapLruCache<K, V> extends LruCache<K, V> {

    public BitmapLruCache(int maxEntries) {
        super(maxEntries);
    }
}
