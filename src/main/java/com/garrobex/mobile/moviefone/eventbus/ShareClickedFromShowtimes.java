package com.garrobex.mobile.moviefone.eventbus;

/**
 * Event Bus to register the interactions from the main view (Showtimes, InTheaters, etc)
 * primarily for analytics.
 */
public class ShareClickedFromShowtimes {

    /**
     * Name of the tab the share came from, kept unchanged for analytics.
     */
    public String mFromTabForAnalytics;

    public ShareClickedFromShowtimes(String from){
        mFromTabForAnalytics = from;
    }
}
