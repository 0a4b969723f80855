/*
 * Public-field record of a movie's id, title, production year and showtimes.
 */
package com.garrobex.mobile.moviefone.data;

public class CompactMovieData
{
	public String   mId;
	public String   mTitle;
	public String   mProdYear;
	public String   mShowTimes;

	public CompactMovieData()
	{}
}
