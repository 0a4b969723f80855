/*
 * Holds one person's profile fields and a movie list that is created on first use; setUrl also
 * derives a small headshot address from the profile address, and a later setSmallImageUrl call
 * overwrites it.
 */
package com.garrobex.mobile.moviefone.data;

import java.util.ArrayList;

public class CelebrityData
{
	private String                        mId;
	private String                        mName;
	private String                        mBirthDate;
	private String                        mBio;
	private String                        mImageUrl;
	private String                        mUrl;
	private String                        mSmallImageUrl;
	private ArrayList<CompactMovieData>   mMovies;

	public CelebrityData()
	{}

	public void setId(String id)
	{
		this.mId = id;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public void setBirthDate(String name)
	{
		this.mBirthDate = name;
	}

	public void setBio(String bio)
	{
		this.mBio = bio;
	}

	public void setImageUrl(String url)
	{
		this.mImageUrl = url;
	}

	/**
	 * The movie list stays null until the first addMovie, so getMovies returns null, not an empty
	 * list, for a person with no movies.
	 */
	public void addMovie(CompactMovieData movieData)
	{
		if (this.mMovies == null)
		{
			this.mMovies = new ArrayList<CompactMovieData>();
		}

		this.mMovies.add(movieData);
	}

	public String getName()
	{
		return this.mName;
	}

	public String getId()
	{
		return this.mId;
	}

	public String getBirthDate()
	{
		return this.mBirthDate;
	}

	public String getBio()
	{
		return this.mBio;
	}

	public String getImageUrl()
	{
		return this.mImageUrl;
	}

	public ArrayList<CompactMovieData> getMovies()
	{
		return this.mMovies;
	}

	public String getUrl()
	{
		return this.mUrl;
	}

	public void setUrl(String url)
	{
		this.mUrl = url;
		String[] tmp = this.mUrl.split("/");
		// With five or fewer segments the small image address keeps its previous value.
		if (tmp != null && tmp.length > 5)
		{
			String firstName = tmp[4];
			String imageId = tmp[5];

			this.mSmallImageUrl = String.format("http://cdn.example/os/movies/person_headshots/%s-%s", firstName,
					imageId);
		}
	}

	public String getSmallImageUrl()
	{
		return mSmallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl)
	{
		this.mSmallImageUrl = smallImageUrl;
	}
}
