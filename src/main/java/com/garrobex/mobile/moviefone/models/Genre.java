/*
 * Wraps one genre name, which Gson fills from its @Expose field; writeToParcel and the Parcel
 * constructor move that single string through a Parcel, null included.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One genre of a movie, for example "Drama".
 */
public class Genre implements Parcelable {

    @Expose
    private String name;

    public Genre() {
    }

    public String getName() {
        return name;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Genre(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    /**
     * Android looks this field up by name to rebuild a Genre from a Parcel or to make an array of
     * them.
     */
    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        public Genre[] newArray(int size) {
            return (new Genre[size]);
        }
    };

}
