package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to notify Analytics to post information on Google Analytics
 */
public class ShowTimesDetailsViewed{
    public String screenName;
    public String numberOfTheaters;
    public String movieId;
    public int showtimesAvailable;
    public int showtimesShown;
    public int showtimesSoldout;

    /**
     * Only the screen name and theater count are set here; movieId stays null and the three counts
     * stay 0 until assigned.
     */
    public ShowTimesDetailsViewed(String scName, String numTheaters){
        screenName = scName;
        numberOfTheaters = numTheaters;
    }
}
