package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The movie lists of /hub/intheaters and /hub/comingsoon: {"movies": [...]}. A list missing from
 * the JSON stays empty rather than null.
 */
public class Movies {

    @Expose
    private List<Movie> movies = new ArrayList<Movie>();

    public List<Movie> getMovies() {
        return movies;
    }

}
