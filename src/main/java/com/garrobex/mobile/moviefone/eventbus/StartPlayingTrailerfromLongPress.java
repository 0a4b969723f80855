/*
 * Event asking for trailer playback after a long press, holding the movie id and the code of the
 * screen it came from.
 */
package com.garrobex.mobile.moviefone.eventbus;

/**
 * Class to represent starting playback of video with a long press on the poster.
 */

public class StartPlayingTrailerfromLongPress {
    private String mMovieId;
    private int mScreenType;

    public StartPlayingTrailerfromLongPress(int screenType, String movieid){
        mMovieId = movieid;
        mScreenType = screenType;
    }

    /**
     * Uses the same 0, 1, 2 mapping as LongPressClicked; any other screen type returns null, e.g.
     * 7 gives null.
     */
    public String getFromScreenName(){

        String name = null;
        switch(mScreenType){

            case 0:
                name = "moreTopBoxOffice";
                break;
            case 1:
                name = "moreComingSoon";
                break;
            case 2:
                name = "moreInTheaters";
                break;
        }

        return name;
    }

    public String getMovieId(){
        return mMovieId;
    }
}
