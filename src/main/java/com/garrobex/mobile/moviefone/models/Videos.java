package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie's trailers and clips. Either list stays empty, not null, when the JSON omits it.
 */
public class Videos {

    @Expose
    private List<Trailer> trailers = new ArrayList<Trailer>();
    @Expose
    private List<Clip> clips = new ArrayList<Clip>();

    public List<Trailer> getTrailers() {
        return trailers;
    }

    public List<Clip> getClips() {
        return clips;
    }

}
