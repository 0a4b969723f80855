package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

/**
 * One critic's review. The score is the text of a whole number from 0 to 100, where 0 means the
 * critic gave none.
 */
public class Review {

    @Expose
    private String critic;
    @Expose
    private String publication;
    @Expose
    private String quote;
    @Expose
    private String score;
    @Expose
    private String url;

    public String getCritic() {
        return critic;
    }

    public String getPublication() {
        return publication;
    }

    public String getQuote() {
        return quote;
    }

    public String getScore() {
        return score;
    }

    public String getUrl() {
        return url;
    }

}
