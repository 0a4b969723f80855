/*
 * Pairs a theater distance with a movie name, a showtime string and three positions, and orders
 * entries by numeric distance. setTheaterDistance stores both the raw string and a parsed Double,
 * and compare uses only the Double.
 */
package com.garrobex.mobile.moviefone.models;

import java.util.Comparator;

public class PlayingNearMe implements Comparator<PlayingNearMe> {

    private String mTheaterDistance, mMovieName, mTime;
    /**
     * Parsed form of mTheaterDistance; stays null until a parse succeeds.
     */
    private Double mDoubleDistance;
    private int mTheaterPosition, mShowtimePosition, mMoviePosition;

    public String getTheaterDistance() {
        return mTheaterDistance;
    }

    public void setTheaterDistance(String theaterDistance) {
        this.mTheaterDistance = theaterDistance;
        // On text that won't parse, including null, the exception is swallowed and mDoubleDistance
        // keeps its previous value; e.g. "2.5" gives 2.5, while "n/a" leaves it unchanged.
        try {
            this.mDoubleDistance = Double.parseDouble(theaterDistance);
        } catch (Exception e) {
        }

    }

    public Double getDoubleDistance() {
        return mDoubleDistance;
    }

    public String getMovieName() {
        return mMovieName;
    }

    public void setMovieName(String mMovieName) {
        this.mMovieName = mMovieName;
    }

    public void setTheaterPosition(int position) {
        this.mTheaterPosition = position;
    }

    public int getTheaterPosition() {
        return this.mTheaterPosition;
    }

    public void setMoviePosition(int position) {
        this.mMoviePosition = position;
    }

    public int getMoviePosition() {
        return this.mMoviePosition;
    }

    public void setShowtimePosition(int position) {
        this.mShowtimePosition = position;
    }

    public int getShowtimePosition() {
        return this.mShowtimePosition;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getTime() {
        return this.mTime;
    }

    /**
     * Ascending by distance; e.g. 1.2 against 3.0 gives a negative result. Both entries need a
     * parsed distance, because compareTo throws on a null Double.
     */
    @Override
    public int compare(PlayingNearMe lhs, PlayingNearMe rhs) {
        return lhs.getDoubleDistance().compareTo(rhs.getDoubleDistance());
    }
}
