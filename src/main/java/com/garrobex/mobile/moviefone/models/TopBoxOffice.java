package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;

/**
 * A Gson model whose fields are filled from JSON. Any field missing from the response stays null,
 * so callers must check the Integer and Movie values before unboxing or using them.
 */
public class TopBoxOffice
{
  @Expose
  private String tmsId;
  @Expose
  private Integer rank;
  @Expose
  private Integer previousRank;
  /**
   * The gross is kept as the string received and is not parsed into a number.
   */
  @Expose
  private String weekendGross;
  @Expose
  private Integer weekNum;
  @Expose
  private Movie movie;

  /**
   *
   * @return The tmsId
   */
  public String getTmsId() {
    return tmsId;
  }

  /**
   *
   * @param tmsId The tmsId
   */
  public void setTmsId(String tmsId) {
    this.tmsId = tmsId;
  }

  /**
   *
   * @return The rank
   */
  public Integer getRank() {
    return rank;
  }

  /**
   *
   * @param rank The rank
   */
  public void setRank(Integer rank) {
    this.rank = rank;
  }

  /**
   *
   * @return The previousRank
   */
  public Integer getPreviousRank() {
    return previousRank;
  }

  /**
   *
   * @param previousRank The previousRank
   */
  public void setPreviousRank(Integer previousRank) {
    this.previousRank = previousRank;
  }

  /**
   *
   * @return The weekendGross
   */
  public String getWeekendGross() {
    return weekendGross;
  }

  /**
   *
   * @param weekendGross The weekendGross
   */
  public void setWeekendGross(String weekendGross) {
    this.weekendGross = weekendGross;
  }

  /**
   *
   * @return The weekNum
   */
  public Integer getWeekNum() {
    return weekNum;
  }

  /**
   *
   * @param weekNum The weekNum
   */
  public void setWeekNum(Integer weekNum) {
    this.weekNum = weekNum;
  }

  /**
   *
   * @return The movie
   */
  public Movie getMovie() {
    return movie;
  }

  /**
   *
   * @param movie The movie
   */
  public void setMovie(Movie movie) {
    this.movie = movie;
  }
}
