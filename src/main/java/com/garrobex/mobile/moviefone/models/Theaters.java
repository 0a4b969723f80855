package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of theaters from /showtimes/closest or /showtimes/theater. numTheaters is the total the
 * server found, which may be more than the page holds.
 */
public class Theaters {

    @Expose
    private Integer numTheaters;
    @Expose
    private List<Theater> theaters = new ArrayList<Theater>();

    public Integer getNumTheaters() {
        return numTheaters;
    }

    public List<Theater> getTheaters() {
        return theaters;
    }

    public void setTheaters(List<Theater> theaters) {
        this.theaters = theaters;
    }

}
