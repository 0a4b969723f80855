/*
 * Holds one movie's listing data and turns its critic score string into a 0–5 value, a three-level
 * verdict, a localized label and a drawable. It decides from its state and opening date whether
 * showtimes apply. It fetches its like count through a GetLikeCount transaction that writes
 * mLikeCount before notifying the caller's RequestListener. The three verdict methods share the
 * same thresholds, and getCriticsRatingImage reuses getCriticsRating.
 */
package com.garrobex.mobile.moviefone.data;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.transactions.facebook.GetLikeCount;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Movie
{
	/**
	 * Drawable resource ids returned by getCriticsRatingImage for the three verdicts.
	 */
	private static final int CRITICS_SAY_SEE_IT  = R.drawable.critics_seeit;
	private static final int CRITICS_SAY_MAYBE   = R.drawable.critics_maybe;
	private static final int CRITICS_SAY_SKIP_IT = R.drawable.critics_skipit;

	public static final String STATE_COMING = "coming";
	public static final String STATE_PLAYING = "playing";
	public static final String STATE_HYBRID = "hybrid";

	public static final String MOVIE_ID = "movie_id";


	public String                 mMovieId;
	public String                 mFandangoMovieId;
	public String                 mTitle;
	public String                 mAvgMetaCriticRating;
	public String                 mSynopsis;
	public ArrayList<String>      mGenre;
	public String                 mMpaaRating;
	public String                 mRunTime;
	public String                 mOpeningDate;
	public String                 mTicketingUrl;
	public String                 mEditorBoost;
	public String                 mPosterUrl;
	public String                 mURL;
	public String                 mState;
	public String                 mAllShowTimes;
	public Integer                mLikeCount;

	public ArrayList<CelebrityData>   mSelectedDirector;
	public ArrayList<CelebrityData>   mSelectedStars;
	public ArrayList<Theater>     mTheaters;

	/**
	 * Joins star names with ", " in list order, so two stars give "A, B"; a null or empty list
	 * gives "".
	 */
	public String getCastsStr()
	{
		String card = "";

		if (this.mSelectedStars != null && !this.mSelectedStars.isEmpty())
		{
			StringBuffer sb = new StringBuffer();

			int numCasts = 0;
			for (CelebrityData celebrity : this.mSelectedStars)
			{
				if (numCasts == 0)
				{
					sb.append(celebrity.getName());
				}
				else
				{
					sb.append(", " + celebrity.getName());
				}

				numCasts++;
			}

			card = sb.toString();
		}

		return card;
	}

	/**
	 * Same as getCastsStr but with one name per line, separated by "\n".
	 */
	public String getCasts()
	{
		String card = "";

		if (this.mSelectedStars != null && !this.mSelectedStars.isEmpty())
		{
			StringBuffer sb = new StringBuffer();

			int numCasts = 0;
			for (CelebrityData celebrity : this.mSelectedStars)
			{
				if (numCasts == 0)
				{
					sb.append(celebrity.getName());
				}
				else
				{
					sb.append("\n" + celebrity.getName());
				}

				numCasts++;
			}

			card = sb.toString();
		}

		return card;
	}

	/**
	 * Director names one per line, or "" when there are none.
	 */
	public String getDirectors()
	{
		String card = "";

		if (this.mSelectedDirector != null && !this.mSelectedDirector.isEmpty())
		{
			StringBuffer sb = new StringBuffer();

			int numDirectors = 0;
			for (CelebrityData celebrity : this.mSelectedDirector)
			{
				if (numDirectors == 0)
				{
					sb.append(celebrity.getName());
				}
				else
				{
					sb.append("\n" + celebrity.getName());
				}

				numDirectors++;
			}

			card = sb.toString();
		}

		return card;
	}

	/**
	 * Scales the 0–100 score string to 0–5 by dividing by 20, so "75" gives 3.75; a null or empty
	 * score gives 0, and a non-integer string makes parseInt throw NumberFormatException.
	 */
	public double getAvgRating()
	{
		double result = 0;
		if (!StringUtil.isNullOrEmpty(this.mAvgMetaCriticRating))
		{
			int rating = Integer.parseInt(this.mAvgMetaCriticRating);
			result = rating / 20.0;
		}

		return result;
	}

	/*
	 * Range of values for metacritic rating: 0-40 => SKIP IT 41-60 =>
	 * MAYBE 61-100 => SEE IT The method return: -1 if cannot computed.
	 * 0 => Skip It 1 => Maybe 2 => See it
	 */
	public int getCriticsRating()
	{
		int result = -1;
		if (!StringUtil.isNullOrEmpty(this.mAvgMetaCriticRating))
		{
			int rating = Integer.parseInt(this.mAvgMetaCriticRating);
			// Scores outside 0–100 leave the result at -1.
			if (rating >= 0 && rating <= 100)
			{
				if (rating < 41)
				{
					result = 0;
				}
				else if (rating < 61)
				{
					result = 1;
				}
				else
				{
					result = 2;
				}
			}
		}

		return result;
	}

	/**
	 * Uses the same thresholds as getCriticsRating but returns the localized label from
	 * Globals.sContext, or "" when there is no score or the score is out of range.
	 */
	public String getCriticsRatingString()
	{
		String result = "";
		if (!StringUtil.isNullOrEmpty(this.mAvgMetaCriticRating))
		{
			int rating = Integer.parseInt(this.mAvgMetaCriticRating);
			if (rating >= 0 && rating <= 100)
			{
				if (rating < 41)
				{
					result = Globals.sContext.getString(R.string.skip_it);
				}
				else if (rating < 61)
				{
					result = Globals.sContext.getString(R.string.may_be);
				}
				else
				{
					result = Globals.sContext.getString(R.string.see_it);
				}
			}
		}

		return result;
	}

	public int getCriticsRatingImage()
	{
		int result = -1;

		int rating = getCriticsRating();
		// Any other value, including -1, falls through and returns -1.
		switch (rating)
		{
			case 0:
				result = CRITICS_SAY_SKIP_IT;
				break;

			case 1:
				result = CRITICS_SAY_MAYBE;
				break;

			case 2:
				result = CRITICS_SAY_SEE_IT;
				break;
		}

		return result;
	}

	/**
	 * Playing movies always have showtimes. Coming movies have them only when the opening date,
	 * parsed as MM/dd/yyyy, lies 0 to 6 whole days ahead. Any other state, a missing date or an
	 * unparsable date gives false.
	 */
	public boolean hasShowtimes()
	{
		boolean result = false;

		if (Utils.notNullAndNotEmpty(this.mState))
		{
			if (this.mState.equalsIgnoreCase(STATE_PLAYING))
			{
				result = true;
			}
			else if (this.mState.equalsIgnoreCase(STATE_COMING))
			{
				if (!Utils.notNullAndNotEmpty(this.mOpeningDate))
				{
					return false;
				}

				DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				try
				{
					Date releaseDate = df.parse(this.mOpeningDate);
					Date currentDate = new Date(System.currentTimeMillis());
					long dayDiff;

					long diff = releaseDate.getTime() - currentDate.getTime();

					if (diff >= 0)
					{
						// Integer division truncates, so a date 6.9 days ahead gives dayDiff 6 and
						// counts, while one exactly 7 days ahead does not.
						dayDiff = diff / 1000 / 60 / 60 / 24;
						if (dayDiff < 7)
						{
							result = true;
						}
					}
				}
				catch (ParseException e)
				{
					result = false;
				}

			}
		}

		return result;
	}


	/**
	 * Runs a GetLikeCount transaction for mURL and reports the outcome through the listener; a
	 * null listener throws InvalidParameterException before anything runs.
	 */
	public void requestLikeCount(final RequestListener requestListener)
	{
		if (requestListener == null)
		{
			throw new InvalidParameterException("listener");
		}

		GetLikeCount transaction = new GetLikeCount(mURL, new GetLikeCount.RequestListener() {
			@Override
			public void onError(Exception exception) {
				requestListener.onError(exception);
			}

			@Override
			public void onComplete(int likeCount) {
				// The count is stored before onComplete, so the listener can read mLikeCount
				// there.
				mLikeCount = likeCount;
				requestListener.onComplete();
			}

			@Override
			public void onFacebookError(FacebookError error) {
				// Facebook errors reach the caller as a plain Exception carrying only the error
				// message.
				requestListener.onError(new Exception(error.getMessage()));
			}
		});

		transaction.execute();
	}


	/**
	 * Callback for requestLikeCount; onComplete carries no value, so the count is read from
	 * mLikeCount.
	 */
	public interface RequestListener
	{
		public void onComplete();
		public void onError(Exception exception);
	}

}
