/*
 * Base for filters in a BannerVisibilityFilterChain; the chain injects itself through setChain so
 * each subclass can hand control to the next filter.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

public abstract class AbstractVisibilityFilter implements IFilter<GarvevoContainerLoader> {

    protected BannerVisibilityFilterChain chain;

    void setChain(BannerVisibilityFilterChain chain) {
        this.chain = chain;
    }

    @Override
    public abstract boolean doFilter(GarvevoContainerLoader data);
}
