/*
 * Holds the four address strings of a theater, filled by Gson from the @Expose fields or by the
 * setters, and carries them through a Parcel: writeToParcel writes street, city, state and postal
 * code, and the Parcel constructor reads them back in that same order.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A theater's street address.
 */
public class Address implements Parcelable {

    @Expose
    private String street;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String postalCode;

    public Address() {
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Address(Parcel in) {
        street = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These four writes must keep the order the Parcel constructor reads them in; swapping two
        // would put, for example, the city into street. A null field is written as null and read
        // back as null.
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
    }

    /**
     * Android finds this static field by name to rebuild an Address from a Parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        public Address[] newArray(int size) {
            return (new Address[size]);
        }
    };

}
