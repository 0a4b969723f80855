package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie's social links. No screen reads them, so nothing of it is kept; it is Parcelable because
 * the movie parcels it.
 */
public class Social implements Parcelable {

    public Social() {
    }

    protected Social(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Social> CREATOR = new Parcelable.Creator<Social>() {
        public Social createFromParcel(Parcel in) {
            return new Social(in);
        }

        public Social[] newArray(int size) {
            return (new Social[size]);
        }
    };

}
