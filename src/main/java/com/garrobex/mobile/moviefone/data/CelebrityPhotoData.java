/*
 * Groups a person id with the photos added for it; the photo list is created on the first
 * addPhoto, so getPhotos returns null until then.
 */
package com.garrobex.mobile.moviefone.data;

import java.util.ArrayList;

public class CelebrityPhotoData
{
	private String                  mId;
	private ArrayList<PhotoData>    mPhotos;

	public CelebrityPhotoData()
	{}

	public void setId(String id)
	{
		this.mId = id;
	}

	public void addPhoto(PhotoData photoData)
	{
		if (this.mPhotos == null)
		{
			this.mPhotos = new ArrayList<PhotoData>();
		}

		this.mPhotos.add(photoData);
	}

	public String getId()
	{
		return this.mId;
	}

	public ArrayList<PhotoData> getPhotos()
	{
		return this.mPhotos;
	}
}
