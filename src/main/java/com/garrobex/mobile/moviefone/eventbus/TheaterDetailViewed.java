/*
 * Event carrying one public screen name string, set once in its constructor.
 */
package com.garrobex.mobile.moviefone.eventbus;

public class TheaterDetailViewed {
    public String mScreenName;

    public TheaterDetailViewed(String screenNameForAnalytics){
        mScreenName = screenNameForAnalytics;
    }
}
