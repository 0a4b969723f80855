package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The users' rating of a movie: Userscore's score and rating count under the name the movie JSON
 * uses. It has its own CREATOR so that a parcel gives back a UserRating.
 */
public class UserRating extends Userscore {

    protected UserRating(Parcel in) {
        super(in);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserRating> CREATOR = new Parcelable.Creator<UserRating>() {
        @Override
        public UserRating createFromParcel(Parcel in) {
            return new UserRating(in);
        }

        @Override
        public UserRating[] newArray(int size) {
            return new UserRating[size];
        }
    };
}
