/*
 * Models one video clip, filled from JSON fields, and lets it pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair: each field is written and then
 * read back in exactly the same order. A presence byte goes ahead of each nullable Integer and
 * ahead of the renditions list. The getters and setters do nothing but read and replace single
 * fields.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * MovieTrailer declares no fields, so nothing from the superclass has to go into the parcel.
 */
public class Clip extends MovieTrailer implements Parcelable{

    /**
     * Android uses this to rebuild Clips from a Parcel: createFromParcel hands off to the
     * protected constructor, and newArray only allocates an empty typed array of the requested
     * size.
     */
    public final static Creator<Clip> CREATOR = new Creator<Clip>() {
        public Clip createFromParcel(Parcel in) {
            return new Clip(in);
        }

        public Clip[] newArray(int size) {
            return (new Clip[size]);
        }

    };
    @Expose
    private Integer id;
    @Expose
    private String fiveminId;
    @Expose
    private String duration;
    @Expose
    private Integer createdTimestamp;
    @Expose
    private Integer publishTimestamp;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String qtUrl;
    @Expose
    private String enclosureUrl;
    /**
     * Starts as an empty list, but it becomes null after setRenditions(null) or after a parcel
     * read whose flag byte was 0.
     */
    @Expose
    private List<Rendition> renditions = new ArrayList<Rendition>();
    @Expose
    private String mfUrl;
    @Expose
    private String thumbnail;
    @Expose
    private String thumbnailOriginal;
    @Expose
    private String type;

    /**
     * Reads fields in the exact order writeToParcel writes them; moving or adding a field on one
     * side only shifts every later read. A leading byte of 0 means the Integer was null and no int
     * follows; e.g. bytes 1 then 42 give id 42, while a lone 0 gives null.
     */
    protected Clip(Parcel in) {
        this.id = (in.readByte() == 0) ? null : in.readInt();
        this.fiveminId = in.readString();
        this.duration = in.readString();
        this.createdTimestamp = ((in.readByte() == 0) ? null : in.readInt());
        this.publishTimestamp = ((in.readByte() == 0) ? null : in.readInt());
        this.title = in.readString();
        this.description = in.readString();
        this.qtUrl = in.readString();
        this.enclosureUrl = in.readString();
        // Flag 1 means a list follows, and readList appends into the fresh list, resolving element
        // types with Rendition's class loader; flag 0 restores null rather than an empty list.
        if (in.readByte() == 1) {
            this.renditions = new ArrayList<Rendition>();
            in.readList(this.renditions, (Rendition.class.getClassLoader()));
        } else {
            this.renditions = null;
        }
        this.mfUrl = in.readString();
        this.thumbnail = in.readString();
        this.thumbnailOriginal = in.readString();
        this.type = in.readString();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFiveminId() {
        return fiveminId;
    }

    public void setFiveminId(String fiveminId) {
        this.fiveminId = fiveminId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Integer createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public Integer getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp(Integer publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQtUrl() {
        return qtUrl;
    }

    public void setQtUrl(String qtUrl) {
        this.qtUrl = qtUrl;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
    }

    public List<Rendition> getRenditions() {
        return renditions;
    }

    public void setRenditions(List<Rendition> renditions) {
        this.renditions = renditions;
    }

    public String getMfUrl() {
        return mfUrl;
    }

    public void setMfUrl(String mfUrl) {
        this.mfUrl = mfUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailOriginal() {
        return thumbnailOriginal;
    }

    public void setThumbnailOriginal(String thumbnailOriginal) {
        this.thumbnailOriginal = thumbnailOriginal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Mirror of the Parcel constructor, so any change in order or encoding here must be repeated
     * there. writeString encodes a null String by itself, so only the Integers and the list need a
     * presence byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(id);
        }
        dest.writeString(fiveminId);
        dest.writeString(duration);
        if (createdTimestamp == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(createdTimestamp);
        }
        if (publishTimestamp == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeInt(publishTimestamp);
        }
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(qtUrl);
        dest.writeString(enclosureUrl);
        // The flag byte lets the reader tell a null list from an empty one; each Rendition is
        // written through Parcel's value encoding, so its type must be one Parcel can write.
        if (renditions == null) {
            dest.writeByte(((byte) (0)));
        } else {
            dest.writeByte(((byte) (1)));
            dest.writeList(renditions);
        }
        dest.writeString(mfUrl);
        dest.writeString(thumbnail);
        dest.writeString(thumbnailOriginal);
        dest.writeString(type);
    }

    /**
     * Nothing such as a file descriptor is written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
