package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event bus to notify MovieHeroFragment that a theater ID has been set from the movie detail
 * fragment, so to register for analytics.
 */
public class FavoriteTheaterSetFromMovieDetail {

    private String mTheaterId;
    private String mMovieId;

    public FavoriteTheaterSetFromMovieDetail(int theaterId, String movieId){
        // The theater id arrives as an int but is kept as text for analytics, e.g. 1234 becomes
        // "1234".
        mTheaterId = String.valueOf(theaterId);
        mMovieId = movieId;
    }

    public String getTheaterId(){
        return mTheaterId;
    }

    public String getMovieId(){
        return mMovieId;
    }

}
