/*
 * Keeps per-key page view counts in one process-wide SharedPreferences file behind a lazily
 * created singleton, which init must create before getInstance is called.
 */
package com.garrobex.adtechhelper.loader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists page view frequency across instances of {@link GarvevoContainerLoader}.
 */
public class PageFrequencyStore {

    private static PageFrequencyStore INSTANCE;
    private static final String FREQUENCIES = "FREQUINCIES";

    private SharedPreferences sharedPreferences;

    private PageFrequencyStore(Context context) {
        sharedPreferences = context.getSharedPreferences(FREQUENCIES, Context.MODE_PRIVATE);
    }

    /**
     * Later calls are ignored, so the first context passed fixes the preferences file for the
     * whole process.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PageFrequencyStore(context);
        }
    }

    public static PageFrequencyStore getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Please initialize the PageFrequencyStore!");
        }

        return INSTANCE;
    }

    /**
     * Keys never stored read as 0.
     */
    public int get(String placementKey) {
        return sharedPreferences.getInt(placementKey, 0);
    }

    public void put(String placementKey, int pageViewFrequency) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(placementKey, pageViewFrequency);
        // commit() writes synchronously, so the count is on disk before put returns.
        editor.commit();
    }

    public boolean containsKey(String placementKey) {
        return sharedPreferences.contains(placementKey);
    }

    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
