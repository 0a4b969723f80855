package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to notify GoogleAnalytics On a showtime being clicked.
 */
public class ShowTimeClickedInTheaterDetail {
    public String mShowtime_timestring;
    public String mMovieId;
    public String mScreenName;

    /**
     * Same shape as ShowTimeClicked, but it carries a movie id instead of a theater id.
     */
    public ShowTimeClickedInTheaterDetail(String screenName, String movieId, String showtimesting){
        mScreenName = screenName;
        mMovieId = movieId;
        mShowtime_timestring = showtimesting;

    }
}
