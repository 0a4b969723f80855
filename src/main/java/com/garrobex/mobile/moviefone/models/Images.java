/*
 * Keeps the poster URL, which Gson fills from the @Expose field, and passes it through a Parcel as
 * one string; a poster missing from the JSON stays null and comes back null.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A movie's pictures; movieposter is the URL of its poster.
 */
public class Images implements Parcelable {

    @Expose
    private String movieposter;

    public Images() {
    }

    public String getMovieposter() {
        return movieposter;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Images(Parcel in) {
        movieposter = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(movieposter);
    }

    /**
     * Android finds this field by name to rebuild Images from a Parcel, so it must stay public
     * static final.
     */
    public static final Parcelable.Creator<Images> CREATOR = new Parcelable.Creator<Images>() {
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        public Images[] newArray(int size) {
            return (new Images[size]);
        }
    };

}
