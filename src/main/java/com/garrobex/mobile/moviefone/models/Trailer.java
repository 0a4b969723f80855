/*
 * Holds one trailer record whose @Expose fields Gson can map from JSON, and lets it pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor are a pair that
 * must visit the fields in the same order. Nullable Integers and the renditions list are each
 * preceded by a presence byte, while strings are written directly. Android rebuilds instances from
 * that stream through CREATOR.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Trailer extends MovieTrailer implements Parcelable
{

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
   * Starts as an empty list, so it is null only after setRenditions(null) or after being read from
   * a parcel that recorded null.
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
   * 
   * @return
   *     The id
   */
  public Integer getId() {
    return id;
  }

  /**
   * 
   * @param id
   *     The id
   */
  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * 
   * @return
   *     The fiveminId
   */
  public String getFiveminId() {
    return fiveminId;
  }

  /**
   * 
   * @param fiveminId
   *     The 5minId
   */
  public void setFiveminId(String fiveminId) {
    this.fiveminId = fiveminId;
  }

  /**
   * 
   * @return
   *     The duration
   */
  public String getDuration() {
    return duration;
  }

  /**
   * 
   * @param duration
   *     The duration
   */
  public void setDuration(String duration) {
    this.duration = duration;
  }

  /**
   * 
   * @return
   *     The createdTimestamp
   */
  public Integer getCreatedTimestamp() {
    return createdTimestamp;
  }

  /**
   * 
   * @param createdTimestamp
   *     The createdTimestamp
   */
  public void setCreatedTimestamp(Integer createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  /**
   * 
   * @return
   *     The publishTimestamp
   */
  public Integer getPublishTimestamp() {
    return publishTimestamp;
  }

  /**
   * 
   * @param publishTimestamp
   *     The publishTimestamp
   */
  public void setPublishTimestamp(Integer publishTimestamp) {
    this.publishTimestamp = publishTimestamp;
  }

  /**
   * 
   * @return
   *     The title
   */
  public String getTitle() {
    return title;
  }

  /**
   * 
   * @param title
   *     The title
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * 
   * @return
   *     The description
   */
  public String getDescription() {
    return description;
  }

  /**
   * 
   * @param description
   *     The description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * 
   * @return
   *     The qtUrl
   */
  public String getQtUrl() {
    return qtUrl;
  }

  /**
   * 
   * @param qtUrl
   *     The qtUrl
   */
  public void setQtUrl(String qtUrl) {
    this.qtUrl = qtUrl;
  }

  /**
   * 
   * @return
   *     The enclosureUrl
   */
  public String getEnclosureUrl() {
    return enclosureUrl;
  }

  /**
   * 
   * @param enclosureUrl
   *     The enclosureUrl
   */
  public void setEnclosureUrl(String enclosureUrl) {
    this.enclosureUrl = enclosureUrl;
  }

  /**
   * 
   * @return
   *     The renditions
   */
  public List<Rendition> getRenditions() {
    // Returns the stored list itself, not a copy, so edits made by callers change this trailer.
    return renditions;
  }

  /**
   * 
   * @param renditions
   *     The renditions
   */
  public void setRenditions(List<Rendition> renditions) {
    this.renditions = renditions;
  }

  /**
   * 
   * @return
   *     The mfUrl
   */
  public String getMfUrl() {
    return mfUrl;
  }

  /**
   * 
   * @param mfUrl
   *     The mf_url
   */
  public void setMfUrl(String mfUrl) {
    this.mfUrl = mfUrl;
  }

  /**
   * 
   * @return
   *     The thumbnail
   */
  public String getThumbnail() {
    return thumbnail;
  }

  /**
   * 
   * @param thumbnail
   *     The thumbnail
   */
  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  /**
   * 
   * @return
   *     The thumbnailOriginal
   */
  public String getThumbnailOriginal() {
    return thumbnailOriginal;
  }

  /**
   * 
   * @param thumbnailOriginal
   *     The thumbnail_original
   */
  public void setThumbnailOriginal(String thumbnailOriginal) {
    this.thumbnailOriginal = thumbnailOriginal;
  }

  /**
   * 
   * @return
   *     The type
   */
  public String getType() {
    return type;
  }

  /**
   * 
   * @param type
   *     The type
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Reordering, adding or removing a
   * field on only one side shifts every later read onto the wrong bytes.
   */
  protected Trailer(Parcel in) {
    // A presence byte of 0 means the Integer was null and no int follows; any other byte means an
    // int follows. For example, an id of 42 is stored as byte 1 and then int 42.
    id = in.readByte() == 0 ? null : in.readInt();
    fiveminId = in.readString();
    duration = in.readString();
    createdTimestamp = in.readByte() == 0 ? null : in.readInt();
    publishTimestamp = in.readByte() == 0 ? null : in.readInt();
    title = in.readString();
    description = in.readString();
    qtUrl = in.readString();
    enclosureUrl = in.readString();
    // Unlike the Integer checks, the list is rebuilt only when the byte is exactly 0x01, which
    // matches what writeToParcel writes. Rendition's class loader lets readList recreate the
    // elements.
    if (in.readByte() == 0x01) {
      renditions = new ArrayList<Rendition>();
      in.readList(renditions, Rendition.class.getClassLoader());
    } else {
      renditions = null;
    }
    mfUrl = in.readString();
    thumbnail = in.readString();
    thumbnailOriginal = in.readString();
    type = in.readString();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written into the parcel, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A primitive int cannot hold null, so each nullable Integer gets 0x00 when absent, or 0x01
    // followed by its value.
    if (id == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeInt(id);
    }
    dest.writeString(fiveminId);
    dest.writeString(duration);
    if (createdTimestamp == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeInt(createdTimestamp);
    }
    if (publishTimestamp == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeInt(publishTimestamp);
    }
    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(qtUrl);
    dest.writeString(enclosureUrl);
    // The marker keeps null distinct from an empty list across the round trip. An empty list still
    // gets 0x01 and comes back as an empty list, not null.
    if (renditions == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(renditions);
    }
    dest.writeString(mfUrl);
    dest.writeString(thumbnail);
    dest.writeString(thumbnailOriginal);
    dest.writeString(type);
  }

  /**
   * Android looks up this public static CREATOR field by name to unparcel Trailer objects, so its
   * name and modifiers must stay as they are.
   */
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<Trailer> CREATOR = new Parcelable.Creator<Trailer>() {
    @Override
    public Trailer createFromParcel(Parcel in) {
      return new Trailer(in);
    }

    @Override
    public Trailer[] newArray(int size) {
      // Supplies typed arrays when the framework unparcels arrays of Trailer; every slot starts as
      // null.
      return new Trailer[size];
    }
  };

}
