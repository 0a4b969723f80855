package com.garrobex.mobile.moviefone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rendition of a trailer: its bitrate (-1 when the feed gave none), its type and its URL.
 * Parcelable, so a trailer's list can be handed to TrailerView.
 */
public class BitrateUrl implements Parcelable
{
	public int      mBitrate;
	public String   mType;
	public String   mUrl;

	public BitrateUrl()
	{}

	private BitrateUrl(Parcel in)
	{
		this.mBitrate = in.readInt();
		this.mType = in.readString();
		this.mUrl = in.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.mBitrate);
		dest.writeString(this.mType);
		dest.writeString(this.mUrl);
	}

	public static final Parcelable.Creator<BitrateUrl> CREATOR = new Parcelable.Creator<BitrateUrl>()
	{
		public BitrateUrl createFromParcel(Parcel in)
		{
			return new BitrateUrl(in);
		}

		public BitrateUrl[] newArray(int size)
		{
			return new BitrateUrl[size];
		}
	};
}
