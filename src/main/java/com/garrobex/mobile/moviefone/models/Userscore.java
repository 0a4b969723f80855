/*
 * Holds a score and its rating count as strings, filled through the @Expose fields, and makes them
 * Parcelable. Both strings are written and read in the same order: score, then ratingCount.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Userscore implements Parcelable {
  @Expose
  private String score;
  @Expose
  private String ratingCount;

  /**
   *
   * @return
   * The score
   */
  public String getScore() {
    return score;
  }

  /**
   *
   * @param score
   * The score
   */
  public void setScore(String score) {
    this.score = score;
  }

  /**
   *
   * @return
   * The ratingCount
   */
  public String getRatingCount() {
    return ratingCount;
  }

  /**
   *
   * @param ratingCount
   * The rating_count
   */
  public void setRatingCount(String ratingCount) {
    this.ratingCount = ratingCount;
  }

  /**
   * Must read score before ratingCount to mirror writeToParcel; reversing the order on one side
   * would swap the two values.
   */
  protected Userscore(Parcel in) {
    score = in.readString();
    ratingCount = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(score);
    dest.writeString(ratingCount);
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<Userscore> CREATOR = new Parcelable.Creator<Userscore>() {
    @Override
    public Userscore createFromParcel(Parcel in) {
      return new Userscore(in);
    }

    @Override
    public Userscore[] newArray(int size) {
      return new Userscore[size];
    }
  };
}
