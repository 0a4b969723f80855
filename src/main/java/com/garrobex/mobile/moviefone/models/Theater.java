package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A theater, with the movies it shows (each with its showtimes) when it comes from a showtimes
 * answer. miles is its distance from the point asked about, as text. timezone is an abbreviation
 * such as "EDT". fandangoTmsTheaterId is the ticketing id, a string in the JSON. Parcelable,
 * since screens pass it in an Intent or Bundle; Preferences also keeps it as Gson JSON.
 */
public class Theater implements Parcelable {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private Address address;
    @Expose
    private String telephone;
    @Expose
    private Float latitude;
    @Expose
    private Float longitude;
    @Expose
    private String miles;
    @Expose
    private String timezone;
    @Expose
    private boolean onlineTicketing;
    @Expose
    private Object fandangoTmsTheaterId;
    @Expose
    private List<Movie> movies = new ArrayList<Movie>();

    public Theater() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean getOnlineTicketing() {
        return onlineTicketing;
    }

    public Object getFandangoTmsTheaterId() {
        return fandangoTmsTheaterId;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    /**
     * Reads in writeToParcel order. readValue pairs with writeValue, which tags each value with
     * its type, so a null address, coordinate or ticketing id comes back as null. The ticketing flag is a
     * plain boolean (false when the JSON leaves it out), written as one byte.
     */
    protected Theater(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = (Address) in.readValue(Address.class.getClassLoader());
        this.telephone = in.readString();
        this.latitude = (Float) in.readValue(Float.class.getClassLoader());
        this.longitude = (Float) in.readValue(Float.class.getClassLoader());
        this.miles = in.readString();
        this.timezone = in.readString();
        this.onlineTicketing = in.readByte() != 0;
        this.fandangoTmsTheaterId = in.readValue(Object.class.getClassLoader());
        // A 1 means a list follows. A 0 restores null rather than an empty list.
        if (in.readByte() == 1) {
            this.movies = new ArrayList<Movie>();
            in.readList(this.movies, Movie.class.getClassLoader());
        } else {
            this.movies = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeValue(address);
        dest.writeString(telephone);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(miles);
        dest.writeString(timezone);
        dest.writeByte((byte) (onlineTicketing ? 1 : 0));
        dest.writeValue(fandangoTmsTheaterId);
        if (movies == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(movies);
        }
    }

    public static final Parcelable.Creator<Theater> CREATOR = new Parcelable.Creator<Theater>() {
        public Theater createFromParcel(Parcel in) {
            return new Theater(in);
        }

        public Theater[] newArray(int size) {
            return (new Theater[size]);
        }
    };

}
