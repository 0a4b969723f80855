/*
 * Clears the static INSTANCE fields of AOLManifestProvider and PageFrequencyStore by reflection.
 * If a provider exists, it is stopped first. The tests call it before and after each test, so the
 * next getInstance or init starts from nothing.
 */
package com.garrobex.adtechhelper;

import com.garrobex.adtechhelper.loader.PageFrequencyStore;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;

import java.lang.reflect.Field;

/** Clears the helper's process-wide singletons, which outlive a Robolectric test's application. */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    public static void reset() throws Exception {
        Field provider = AOLManifestProvider.class.getDeclaredField("INSTANCE");
        provider.setAccessible(true);
        // Stopped only when a provider exists, since getInstance is called only in that case.
        if (provider.get(null) != null) {
            AOLManifestProvider.getInstance().stop();
        }
        provider.set(null, null);
        // The page count store is cleared as well, so frequencies counted in one test do not reach
        // the next.
        Field store = PageFrequencyStore.class.getDeclaredField("INSTANCE");
        store.setAccessible(true);
        store.set(null, null);
    }
}
