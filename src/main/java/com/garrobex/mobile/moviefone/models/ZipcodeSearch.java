package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's geocoding answer for an address (a zip code or a city) or for a point (latlng). A
 * query with no match has an empty results list.
 */
public class ZipcodeSearch {

    @Expose
    private List<ResultZipcodeSearch> results = new ArrayList<ResultZipcodeSearch>();

    public List<ResultZipcodeSearch> getResults() {
        return results;
    }

}
