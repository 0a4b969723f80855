/*
 * Runs visibility filters one at a time over a shared iterator. Each filter that passes calls back
 * into doFilter, which hands the loader to the next filter, so checks run in the order they were
 * added and stop at the first failure.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class BannerVisibilityFilterChain implements IFilter<GarvevoContainerLoader> {

    private ArrayList<AbstractVisibilityFilter> filters = new ArrayList<AbstractVisibilityFilter>();
    private Iterator<AbstractVisibilityFilter> filterIterator;

    private BannerVisibilityFilterChain() {
    }

    @Override
    public boolean doFilter(GarvevoContainerLoader garvevoBannerLoader) {
        boolean doFilter = true;
        // Once every filter has passed, the iterator is exhausted and true is returned, so an
        // empty chain also yields true.
        if (filterIterator.hasNext()) {
            IFilter<GarvevoContainerLoader> filter = filterIterator.next();
            doFilter = filter.doFilter(garvevoBannerLoader);
        }
        return doFilter;
    }

    /**
     * Call this, not doFilter, to start a run; it rewinds the shared iterator, while doFilter
     * alone continues from wherever the last run stopped.
     */
    public boolean filter(GarvevoContainerLoader garvevoBannerLoader) {
        //Reset the iterator to the beginning
        filterIterator = filters.iterator();
        return doFilter(garvevoBannerLoader);
    }

    public static class Builder {

        private BannerVisibilityFilterChain bannerVisibilityFilterChain = new BannerVisibilityFilterChain();

        public Builder addFilter(AbstractVisibilityFilter filter) {
            bannerVisibilityFilterChain.filters.add(filter);
            // The filter keeps this back-reference to pass control onward.
            filter.setChain(bannerVisibilityFilterChain);
            return this;
        }

        public BannerVisibilityFilterChain build() {
            // reset the iterator
            bannerVisibilityFilterChain.filterIterator = bannerVisibilityFilterChain.filters.iterator();
            return bannerVisibilityFilterChain;
        }
    }
}
