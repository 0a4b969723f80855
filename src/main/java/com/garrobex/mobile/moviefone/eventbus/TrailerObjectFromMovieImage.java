package com.garrobex.mobile.moviefone.eventbus;

// Message object with the trailer information posted from the detail screen
// Used to communicate with MainActivity when the poster is clicked in
// MovieImageFragment with the info required for playing the trailer.
public class TrailerObjectFromMovieImage {
    /**
     * The empty default is always replaced by the constructor, so a null url is stored as null.
     */
    private String mMovieTrailerUrl = "";

    public TrailerObjectFromMovieImage(String url){
        mMovieTrailerUrl = url;
    }

    public String getMovieTrailerUrl(){
        return mMovieTrailerUrl;
    }
}
