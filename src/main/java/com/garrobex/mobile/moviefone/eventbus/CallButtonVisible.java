package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to send when a user scrolls to the Showtimes info view of a Movie Details Activity
 * to ensure that the user can place a call, because the content is visible.
 */
public class CallButtonVisible {
    /**
     * Both fields are public and can be reassigned by any receiver; mPhoneNumber may be null.
     */
    public boolean mCanCall = false;
    public String mPhoneNumber = null;

    public CallButtonVisible(boolean canCall, String phoneNumber){
        mCanCall = canCall;
        mPhoneNumber = phoneNumber;
    }
}
