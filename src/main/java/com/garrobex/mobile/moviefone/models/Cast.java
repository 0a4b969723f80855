package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * An actor of a movie: the name, the character played and the headshot, whose url is the
 * picture. Parcelable because the movie parcels its cast.
 */
public class Cast extends CastAndDirector implements Parcelable {

    @Expose
    private String name;
    @Expose
    private String characterName;
    @Expose
    private CastAndDirector headshot;

    public Cast() {
    }

    public String getName() {
        return name;
    }

    public String getCharacterName() {
        return characterName;
    }

    public CastAndDirector getHeadshot() {
        return headshot;
    }

    /**
     * Reads in the order writeToParcel writes. The headshot is carried as its url: a null url
     * gives back no headshot.
     */
    protected Cast(Parcel in) {
        name = in.readString();
        characterName = in.readString();
        String headshotUrl = in.readString();
        if (headshotUrl != null) {
            headshot = new CastAndDirector();
            headshot.url = headshotUrl;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(characterName);
        dest.writeString(headshot == null ? null : headshot.url);
    }

    public static final Parcelable.Creator<Cast> CREATOR = new Parcelable.Creator<Cast>() {
        public Cast createFromParcel(Parcel in) {
            return new Cast(in);
        }

        public Cast[] newArray(int size) {
            return (new Cast[size]);
        }
    };

}
