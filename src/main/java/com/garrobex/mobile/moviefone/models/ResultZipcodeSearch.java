package com.garrobex.mobile.moviefone.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One geocoding result. Its types say what it is ("postal_code", "locality", ...), and its first
 * address component is that place itself.
 */
public class ResultZipcodeSearch {

    @SerializedName("address_components")
    @Expose
    private List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
    @Expose
    private Geometry geometry;
    @Expose
    private List<String> types = new ArrayList<String>();

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List<String> getTypes() {
        return types;
    }

}
