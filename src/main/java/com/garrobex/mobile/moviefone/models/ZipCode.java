package com.garrobex.mobile.moviefone.models;

/**
 * A searched location as the app keeps it (in the zipcode table and the location lists): the zip
 * code, the address shown for it and its coordinates. A null zip code stands for the current
 * location row.
 */
public class ZipCode {

    private String zipCode;
    private String address;
    private double latitude;
    private double longitude;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
