/*
 * Blocks a load when the current orientation is one the placement has not enabled, and otherwise
 * continues down the chain.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

public class OrientationFilter extends AbstractVisibilityFilter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(OrientationFilter.class);

    @Override
    public boolean doFilter(final GarvevoContainerLoader data) {
        boolean result = true;
        // ---------------- orientation display check ----------------
        if ((data.isOrientationPortrait() && !data.getIdentifierPlacement().isOrientationPortraitEnabled()) || (!data.isOrientationPortrait() && !data.getIdentifierPlacement().isOrientationLandscapeEnabled())) {
            LOGGER.d("Ad loading does not match the the orientation requirement.");
            result = false;
        } else {
            result = chain.doFilter(data);
        }
        return result;
    }
}
