package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to represent click of a poster. Used to inform the Detail activity of any new details
 * when a new poster is clicked in the main activity.
 */
public class MoviePosterClicked {

    private int mFromScreenForAnalytics;
    private int mPosition;

    /**
     * The first argument uses the same 0 to 2 screen codes as LongPressClicked.
     */
    public MoviePosterClicked(int fromScreenForAnalytics, int pos){
        mFromScreenForAnalytics = fromScreenForAnalytics;
        mPosition = pos;
    }

    /**
     * 0, 1 and 2 map to the three "more" screen names; any other code returns null.
     */
    public String getFromScreenName(){
        String name = null;
        switch(mFromScreenForAnalytics){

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

    /**
     * Position is returned as text, e.g. 5 gives "5".
     */
    public String getPosition(){
        return String.valueOf(mPosition);
    }
}
