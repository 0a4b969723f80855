/*
 * Holds a theater's address, contact and ticketing fields plus the movies it shows, and answers
 * lookups over those movies by case-insensitive id.
 */
package com.garrobex.mobile.moviefone.data;

import com.garrobex.mobile.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class Theater
{
	public String           mTitle;
	public String           mAddress;
	public String           mCity;
	public String           mState;
	public String 			mTicketingAvail;
	public String           mPostalCode;
	public String           mTheaterId;
	public String           mTheaterTmsId;
	public String           mPhone;
	public String           mShowtimes;
	public String           mDistance;
	public double           mLongitude;
	public double           mLatitude;
	public String           mAvgMediaCriticRating;
	public ArrayList<Movie> mMovies;

	/*
	 * Values of mTicketingAvail that mean tickets are available
	 */
	private static final String TICKETAVAIL = "1";
	private static final String TICKETAVAIL_BOOLEAN = "true";

	public Theater()
	{}

	/**
	 * Copies the listed fields from in, and a null in gives an empty theater. The movie list is
	 * created only when in has movies, as a new list holding the same Movie objects, so changes to
	 * a movie show in both theaters.
	 */
	public Theater(Theater in)
	{
		if (in != null)
		{
			this.mTitle = in.mTitle;
			this.mAddress = in.mAddress;
			this.mCity = in.mCity;
			this.mState = in.mState;
			this.mTicketingAvail = in.mTicketingAvail;
			this.mPostalCode = in.mPostalCode;
			this.mTheaterId = in.mTheaterId;
			this.mPhone = in.mPhone;

			if (in.mMovies != null && !in.mMovies.isEmpty())
			{
				if (this.mMovies == null)
				{
					this.mMovies = new ArrayList<Movie>();
				}

				this.mMovies.addAll(in.mMovies);
			}
		}
	}

	/**
	 * Returns the first movie whose id equals movieID ignoring case, or null when none matches or
	 * the list is null or empty.
	 */
	public Movie getMovie(String movieID)
	{
		if (this.mMovies != null && !this.mMovies.isEmpty())
		{
			for (Movie movie : this.mMovies)
			{
				if (movie.mMovieId.equalsIgnoreCase(movieID))
				{
					return movie;
				}
			}
		}

		return null;
	}

	/**
	 * Only the first match is used; an empty ticketing url is returned as null, the same as when
	 * nothing matches.
	 */
	public String getTicketingUrl(String movieID)
	{
		String result = null;

		if (this.mMovies != null && !this.mMovies.isEmpty())
		{
			for (Movie movie : this.mMovies)
			{
				if (movie.mMovieId.equalsIgnoreCase(movieID))
				{
					result = movie.mTicketingUrl;
					if (StringUtil.isNullOrEmpty(result))
					{
						result = null;
					}

					break;
				}
			}
		}

		return result;
	}

	/**
	 * True only for "1" or "true" in any letter case; null, empty or any other value gives false.
	 */
	public boolean isTicketAvail()
	{
		boolean result = false;
		if (!StringUtil.isNullOrEmpty(this.mTicketingAvail))
		{
			if (this.mTicketingAvail.equalsIgnoreCase(TICKETAVAIL)
					|| this.mTicketingAvail.equalsIgnoreCase(TICKETAVAIL_BOOLEAN))
			{
				result = true;
			}
		}

		return result;
	}

	public boolean hasMovies()
	{
		boolean result = false;
		if (this.mMovies != null && this.mMovies.size() > 0)
		{
			result = true;
		}

		return result;
	}
}
