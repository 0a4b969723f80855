/*
 * Wraps a theater count and a theater list from the JSON API and moves them through a Parcel.
 * writeToParcel and the Parcel constructor share one layout. First comes a presence byte, then the
 * int for numTheaters. Then comes another presence byte, then the list for theaters.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Showtimes implements Parcelable {

    @Expose
    private Integer numTheaters;
    @Expose
    private List<Theater> theaters = new ArrayList<Theater>();

    /**
     * A flag byte of 0 yields null for either field, not 0 or an empty list.
     */
    protected Showtimes(Parcel in) {
        this.numTheaters = ((in.readByte()) == 0 ? null : in.readInt());
        if (in.readByte() == 1) {
            this.theaters = new ArrayList<Theater>();
            // Elements are resolved with Theater's class loader, so each Theater must be a type
            // that writeList can encode on the writing side.
            in.readList(this.theaters, (Theater.class.getClassLoader()));
        } else {
            this.theaters = null;
        }
    }

    public Integer getNumTheaters() {
        return numTheaters;
    }

    public void setNumTheaters(Integer numTheaters) {
        this.numTheaters = numTheaters;
    }

    public List<Theater> getTheaters() {
        return theaters;
    }

    public void setTheaters(List<Theater> theaters) {
        this.theaters = theaters;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (numTheaters == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(numTheaters);
        }
        // Written after numTheaters, matching the order in which the constructor reads.
        if (theaters == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(theaters);
        }
    }

    public static final Parcelable.Creator<Showtimes> CREATOR = new Parcelable.Creator<Showtimes>() {
        public Showtimes createFromParcel(Parcel in) {
            return new Showtimes(in);
        }

        public Showtimes[] newArray(int size) {
            return (new Showtimes[size]);
        }
    };

}
