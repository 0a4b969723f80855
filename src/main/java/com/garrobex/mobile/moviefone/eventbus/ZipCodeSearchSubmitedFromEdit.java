package com.garrobex.mobile.moviefone.eventbus;

/**
 * Message bus object when the ZipCode has been submitted to
 * notify the Main Activity to reload data and fetch geolocation. This particular
 * object has been indicated only when the zip code from the edit screen is back pressed.
 */
public class ZipCodeSearchSubmitedFromEdit {
    /**
     * A separate type from ZipCodeSearchSubmited, so receivers can subscribe to the edit-screen
     * case alone. A null query stays null.
     */
    private String mQuery = "";

    public ZipCodeSearchSubmitedFromEdit(String query){
        mQuery = query;
    }

    public String getQuery(){
        return mQuery;
    }
}
