/*
 * Holds one Gson-exposed url string, read back through getUrl.
 */
package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

public class CastAndDirector {

    @Expose
    public String url;

    public String getUrl() {
        return url;
    }
}
