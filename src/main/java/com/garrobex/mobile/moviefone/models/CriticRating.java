package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The critics' rating of a movie: the score is the text of a whole number from 0 to 100, reviewCount the text of how many critics it averages.
 */
public class CriticRating implements Parcelable {

    @Expose
    private String score;
    @Expose
    private String reviewCount;

    public CriticRating() {
    }

    public String getScore() {
        return score;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CriticRating(Parcel in) {
        score = in.readString();
        reviewCount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(score);
        dest.writeString(reviewCount);
    }

    public static final Parcelable.Creator<CriticRating> CREATOR = new Parcelable.Creator<CriticRating>() {
        public CriticRating createFromParcel(Parcel in) {
            return new CriticRating(in);
        }

        public CriticRating[] newArray(int size) {
            return (new CriticRating[size]);
        }
    };

}
