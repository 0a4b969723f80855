package com.garrobex.mobile.moviefone.eventbus;

/**
 * Event telling the main activity that the theater has been edited.
 */
public class TheaterEdited {
    /**
     * The only constructor always overwrites this -1 default with the caller's saved id.
     */
    public int theaterId = -1;

    public TheaterEdited(int savedTheaterId){
        theaterId = savedTheaterId;
    }
}
