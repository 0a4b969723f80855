package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /search/movie/{query}: the matching movies, an empty list when nothing matches.
 */
public class Search {

    @Expose
    private List<Movie> movies = new ArrayList<Movie>();

    public List<Movie> getMovies() {
        return movies;
    }

}
