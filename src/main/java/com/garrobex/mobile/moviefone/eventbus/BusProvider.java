package com.garrobex.mobile.moviefone.eventbus;

import com.squareup.otto.Bus;

/**
 * Holds the one Otto bus that the screens post their events on. Events are posted and delivered
 * on the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
