package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One encoding of a trailer or clip; url is the video file to play.
 */
public class Rendition implements Parcelable {

    @Expose
    private String url;

    public Rendition() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Rendition(Parcel in) {
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Rendition> CREATOR = new Parcelable.Creator<Rendition>() {
        public Rendition createFromParcel(Parcel in) {
            return new Rendition(in);
        }

        public Rendition[] newArray(int size) {
            return (new Rendition[size]);
        }
    };

}
