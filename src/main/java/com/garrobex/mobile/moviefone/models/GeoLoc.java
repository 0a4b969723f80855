package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's geocoding answer for a components filter such as "postal_code:10001"; the same JSON as
 * ZipcodeSearch, read only for the location of its first result.
 */
public class GeoLoc {

    @Expose
    private List<ResultZipcodeSearch> results = new ArrayList<ResultZipcodeSearch>();

    public List<ResultZipcodeSearch> getResults() {
        return results;
    }

}
