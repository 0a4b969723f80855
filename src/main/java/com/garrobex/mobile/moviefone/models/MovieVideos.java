package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

/**
 * The answer of /movie/{movieid}/trailers: {"videos": {"trailers": [...], "clips": [...]}}.
 */
public class MovieVideos {

    @Expose
    private Videos videos;

    public Videos getVideos() {
        return videos;
    }

}
