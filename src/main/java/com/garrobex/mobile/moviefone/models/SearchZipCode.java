/*
 * Holds a Gson-exposed response with a theater list, a theater count, a showtimes URL and a
 * favorites count. Each value is read and replaced through plain getters and setters.
 */
package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SearchZipCode {

    @Expose
    private List<Theater> theaters = new ArrayList<Theater>();
    /**
     * Filled separately from theaters, and nothing here keeps it equal to getTheaters().size().
     */
    @Expose
    private Integer numTheaters;
    @Expose
    private String showtimesURL;
    @Expose
    private Integer numFavorites;

    public List<Theater> getTheaters() {
        return theaters;
    }

    public void setTheaters(List<Theater> theaters) {
        this.theaters = theaters;
    }

    public Integer getNumTheaters() {
        return numTheaters;
    }

    public void setNumTheaters(Integer numTheaters) {
        this.numTheaters = numTheaters;
    }

    public String getShowtimesURL() {
        return showtimesURL;
    }

    public void setShowtimesURL(String showtimesURL) {
        this.showtimesURL = showtimesURL;
    }

    public Integer getNumFavorites() {
        return numFavorites;
    }

    public void setNumFavorites(Integer numFavorites) {
        this.numFavorites = numFavorites;
    }

}
