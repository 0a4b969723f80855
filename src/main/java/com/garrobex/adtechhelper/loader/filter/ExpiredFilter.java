/*
 * Blocks a load whose container is already consumed and otherwise passes it to the next filter in
 * the chain.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

public class ExpiredFilter extends AbstractVisibilityFilter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(ExpiredFilter.class);

    @Override
    public boolean doFilter(final GarvevoContainerLoader data) {
        boolean result = true;
        // ---------------- consumption check ----------------
        if (data.isConsumed()) {
            LOGGER.d("Ad loading does not match the consumation requirement.");
            result = false;
        } else {
            // Returning the chain's result means this filter passes only if every later filter
            // passes too.
            result = chain.doFilter(data);
        }
        return result;
    }
}
