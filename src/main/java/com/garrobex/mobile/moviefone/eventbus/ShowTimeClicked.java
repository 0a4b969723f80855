package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to notify GoogleAnalytics On a showtime being clicked.
 */
public class ShowTimeClicked {
    public String mShowtime_timestring;
    public String mTheaterId;
    public String mScreenName;

    /**
     * The arguments run screen name, theater id, then the showtime string.
     */
    public ShowTimeClicked(String screenName, String theaterid, String showtimesting){
        mScreenName = screenName;
        mTheaterId = theaterid;
        mShowtime_timestring = showtimesting;
    }
}
