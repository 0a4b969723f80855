/*
 * Carries a set of link strings for one item, filled by Gson through the @Expose fields, and makes
 * them Parcelable so they can pass between Android components. All eight fields are strings, so
 * the parcel holds them back to back with no presence markers. For that reason, writeToParcel and
 * the Parcel constructor must list the fields in the same order.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Urls implements Parcelable
{

  @Expose
  private String base;
  @Expose
  private String main;
  @Expose
  private String showtimes;
  @Expose
  private String photos;
  @Expose
  private String trailers;
  @Expose
  private String credits;
  @Expose
  private String reviews;
  @Expose
  private String news;

  /**
   * 
   * @return
   *     The base
   */
  public String getBase() {
    return base;
  }

  /**
   * 
   * @param base
   *     The base
   */
  public void setBase(String base) {
    this.base = base;
  }

  /**
   * 
   * @return
   *     The main
   */
  public String getMain() {
    return main;
  }

  /**
   * 
   * @param main
   *     The main
   */
  public void setMain(String main) {
    this.main = main;
  }

  /**
   * 
   * @return
   *     The showtimes
   */
  public String getShowtimes() {
    return showtimes;
  }

  /**
   * 
   * @param showtimes
   *     The showtimes
   */
  public void setShowtimes(String showtimes) {
    this.showtimes = showtimes;
  }

  /**
   * 
   * @return
   *     The photos
   */
  public String getPhotos() {
    return photos;
  }

  /**
   * 
   * @param photos
   *     The photos
   */
  public void setPhotos(String photos) {
    this.photos = photos;
  }

  /**
   * 
   * @return
   *     The trailers
   */
  public String getTrailers() {
    return trailers;
  }

  /**
   * 
   * @param trailers
   *     The trailers
   */
  public void setTrailers(String trailers) {
    this.trailers = trailers;
  }

  /**
   * 
   * @return
   *     The credits
   */
  public String getCredits() {
    return credits;
  }

  /**
   * 
   * @param credits
   *     The credits
   */
  public void setCredits(String credits) {
    this.credits = credits;
  }

  /**
   * 
   * @return
   *     The reviews
   */
  public String getReviews() {
    return reviews;
  }

  /**
   * 
   * @param reviews
   *     The reviews
   */
  public void setReviews(String reviews) {
    this.reviews = reviews;
  }

  /**
   * 
   * @return
   *     The news
   */
  public String getNews() {
    return news;
  }

  /**
   * 
   * @param news
   *     The news
   */
  public void setNews(String news) {
    this.news = news;
  }

  /**
   * Reads the strings in writeToParcel's order. A string written as null is read back as null, so
   * absent links survive the round trip unchanged.
   */
  protected Urls(Parcel in) {
    base = in.readString();
    main = in.readString();
    showtimes = in.readString();
    photos = in.readString();
    trailers = in.readString();
    credits = in.readString();
    reviews = in.readString();
    news = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order here defines the parcel layout: base, main, showtimes, photos, trailers, credits,
   * reviews, news. A new field must be added at the same position in the Parcel constructor, or
   * every later field shifts.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(base);
    dest.writeString(main);
    dest.writeString(showtimes);
    dest.writeString(photos);
    dest.writeString(trailers);
    dest.writeString(credits);
    dest.writeString(reviews);
    dest.writeString(news);
  }

  /**
   * Android finds this field by name to rebuild Urls from a parcel. The Parcel constructor is
   * protected, so outside callers unparcel instances through this creator.
   */
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<Urls> CREATOR = new Parcelable.Creator<Urls>() {
    @Override
    public Urls createFromParcel(Parcel in) {
      return new Urls(in);
    }

    @Override
    public Urls[] newArray(int size) {
      return new Urls[size];
    }
  };
}
