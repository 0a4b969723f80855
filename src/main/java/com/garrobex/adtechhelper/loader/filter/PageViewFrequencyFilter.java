/*
 * Lets a load through only on page views that are a multiple of the placement's page view
 * frequency, then continues down the chain.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

public class PageViewFrequencyFilter extends AbstractVisibilityFilter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(PageViewFrequencyFilter.class);

    @Override
    public boolean doFilter(final GarvevoContainerLoader data) {
        boolean result = true;
        final int pageViewFrequency = data.getPageviewFrequency();
        // ---------------- pageview frequency check ----------------
        if (data.getIdentifierPlacement().getPageViewFrequency() > 1 && pageViewFrequency > 1 && (pageViewFrequency % data.getIdentifierPlacement().getPageViewFrequency()) != 0) {
            LOGGER.d("Ad loading does not match the the page view frequnecy requirement.");
            result = false;
        } else {
            result = chain.doFilter(data);
        }
        return result;
    }
}
