/*
 * Event for a long press on a poster, holding a screen type code, a list position and a movie id.
 * Its getters turn these values into the strings its subscribers read.
 */
package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to represent long press on the posters.
 */
public class LongPressClicked {

    private int mType;
    private int mPosition;
    private String mMovieId;

    public LongPressClicked(int screenType, int position, String movieid){
        mType = screenType;
        mPosition = position;
        mMovieId = movieid;
    }

    /**
     * Only codes 0, 1 and 2 map to names; any other code leaves name null, e.g. a screen type of 3
     * returns null.
     */
    public String getFromScreenName(){

        String name = null;
        switch(mType){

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

    /**
     * The position is returned as text, e.g. 5 becomes "5".
     */
    public String getPosition(){
        return String.valueOf(mPosition);
    }
}
