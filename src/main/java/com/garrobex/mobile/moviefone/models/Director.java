package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A director of a movie: the name and the URL of a picture. Parcelable because the movie parcels
 * its directors.
 */
public class Director extends CastAndDirector implements Parcelable {

    @Expose
    private String name;
    @Expose
    private String image;

    public Director() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Director(Parcel in) {
        name = in.readString();
        image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
    }

    public static final Parcelable.Creator<Director> CREATOR = new Parcelable.Creator<Director>() {
        public Director createFromParcel(Parcel in) {
            return new Director(in);
        }

        public Director[] newArray(int size) {
            return (new Director[size]);
        }
    };

}
