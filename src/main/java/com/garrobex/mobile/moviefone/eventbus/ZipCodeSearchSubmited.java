package com.garrobex.mobile.moviefone.eventbus;

/**
 * Message bus object when the ZipCode has been submitted to
 * notify the Main Activity to reload data and fetch geolocation.
 */
public class ZipCodeSearchSubmited {
    /**
     * The constructor always replaces this empty default, so a null query stays null.
     */
    private String mQuery = "";

    public ZipCodeSearchSubmited(String query){
        mQuery = query;
    }

    public String getQuery(){
        return mQuery;
    }
}
