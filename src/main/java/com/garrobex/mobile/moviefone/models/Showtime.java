package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One showing of a movie at a theater: the date (yyyy-MM-dd) and time (HH:mm) in the theater's
 * time zone, the same moment as a Unix timestamp in seconds, and the showing's amenities (for
 * example "RealD 3D"). A new Showtime with no time only pads a row of showtimes.
 */
public class Showtime implements Parcelable {

    @Expose
    private String date;
    @Expose
    private String time;
    @Expose
    private Integer timestamp;
    @Expose
    private List<String> amenities = new ArrayList<String>();

    public Showtime() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public List<String> getAmenities() {
        return amenities;
    }

    /**
     * Reads in writeToParcel order; the timestamp behind a presence byte (0 = null).
     */
    protected Showtime(Parcel in) {
        this.date = in.readString();
        this.time = in.readString();
        this.timestamp = ((in.readByte()) == 0 ? null : in.readInt());
        this.amenities = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(time);
        if (timestamp == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(timestamp);
        }
        dest.writeStringList(amenities);
    }

    public static final Parcelable.Creator<Showtime> CREATOR = new Parcelable.Creator<Showtime>() {
        public Showtime createFromParcel(Parcel in) {
            return new Showtime(in);
        }

        public Showtime[] newArray(int size) {
            return (new Showtime[size]);
        }
    };

}
