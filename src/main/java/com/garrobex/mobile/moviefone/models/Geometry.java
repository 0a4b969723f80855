package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

/**
 * The geometry of a geocoding result; only its location is read.
 */
public class Geometry {

    @Expose
    private Location location;

    public Location getLocation() {
        return location;
    }

}
