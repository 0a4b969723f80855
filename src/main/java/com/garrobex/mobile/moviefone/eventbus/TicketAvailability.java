package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event bus to notify MovieHeroFragment of ticket availability from the showtimes of the movie.
  */
public class TicketAvailability{

    /**
     * Fixed at construction, and there is no setter, so receivers cannot change it.
     */
    private boolean mIsTicketAvailable;

    public TicketAvailability(boolean isTicketAvailable){
        mIsTicketAvailable= isTicketAvailable;
    }

    public boolean isTicketAvailable(){
        return mIsTicketAvailable;
    }
}
