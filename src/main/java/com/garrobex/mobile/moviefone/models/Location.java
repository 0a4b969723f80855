/*
 * Latitude and longitude as Gson fills them; they are boxed Doubles, so a coordinate missing from
 * the JSON is null.
 */
package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

/**
 * A geocoded point in degrees.
 */
public class Location {

    @Expose
    private Double lat;
    @Expose
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

}
