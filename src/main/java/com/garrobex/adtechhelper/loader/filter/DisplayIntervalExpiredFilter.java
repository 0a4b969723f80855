/*
 * Blocks a load while the placement's display interval, given in minutes, has not passed since the
 * last display; otherwise defers to the rest of the chain.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

public class DisplayIntervalExpiredFilter extends AbstractVisibilityFilter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(DisplayIntervalExpiredFilter.class);

    @Override
    public boolean doFilter(final GarvevoContainerLoader data) {
        boolean result = true;
        final long currentTimeInMillis = System.currentTimeMillis();
        // ---------------- display interval check ----------------
        final long displayIntervalInMillis = (data.getIdentifierPlacement().getDisplayInterval() * 60) * 1000;
        // A last display time of 0 means never shown, so it passes; for example, an interval of 5
        // gives 300000 ms, and a display 120000 ms ago is blocked.
        if (data.getLastDisplayTime() != 0 && (currentTimeInMillis - data.getLastDisplayTime()) < displayIntervalInMillis) {
            LOGGER.d("Ad loading does not match the the display interval requirement.");
            result = false;
        } else {
            result = chain.doFilter(data);
        }
        return result;
    }
}
