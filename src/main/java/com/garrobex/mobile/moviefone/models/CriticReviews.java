package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a movie's critic reviews. numReviews counts all of them, not just this page.
 */
public class CriticReviews {

    @Expose
    private Integer numReviews;
    @Expose
    private List<Review> reviews = new ArrayList<Review>();

    public Integer getNumReviews() {
        return numReviews;
    }

    public List<Review> getReviews() {
        return reviews;
    }

}
