/*
 * Holds a trailer's titles, poster and note with its bitrate urls; isMultiBitrateUrlsAvailable is
 * true only when the list has two or more entries, so a single entry or a null list gives false.
 */
package com.garrobex.mobile.moviefone.data;

import java.util.ArrayList;

public class Trailer
{
	public String                   mMovieId;
	public String                   mTrailerTitle;
	public String                   mTitle;
	public String                   mPosterUrl;
	public String                   mTrailerNote;
	public ArrayList<BitrateUrl>    mBitrateUrls;

	public boolean isMultiBitrateUrlsAvailable()
	{
		boolean result = false;
		
		if (mBitrateUrls != null && mBitrateUrls.size() > 1)
		{
			result = true;
		}		
		return result;
	}
}
