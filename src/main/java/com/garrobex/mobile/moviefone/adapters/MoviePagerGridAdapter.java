/*
 * Supplies the movie rows for an ArrayAdapter-backed grid or list. getView reuses a recycled row
 * or inflates a new one, caching its child views in a ViewHolderItem stored as the row's tag. Each
 * call loads the poster with Glide or shows a placeholder, sets the tap handlers, then fills in
 * the title, the rating and runtime, the release date, the critic score and the critic count,
 * hiding any piece that is missing. In grid mode a poster tap opens MovieDetailActivity; in list
 * mode it goes to OnTrailerClickedListener, and the title area opens the detail screen instead.
 * The shared mViewClicked flag gates every tap, and the Context must be an Activity because the
 * tap handlers cast it to one.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.models.Images;
import com.garrobex.mobile.moviefone.models.Movie;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The constructor passes no list to ArrayAdapter, so the adapter starts empty and rows are added
 * through the inherited ArrayAdapter methods.
 */
public class MoviePagerGridAdapter extends ArrayAdapter<Movie> {
	private boolean mIsList = false;
	/**
	 * One flag shared by every row. After a tap sets it, all rows ignore taps until it is false
	 * again. Inside this class it is cleared only when a tap finds no movie or the trailer call fails.
	 */
	public boolean mViewClicked = false;
	LayoutInflater inflater;
	Context mContext;
	private OnTrailerClickedListener mOnTrailerClickedListener;
	/**
	 * Sent to the detail screen as the "fromscreen" extra, and also picks the release-date label:
	 * 2 gives "Opens", 0 or 1 gives "Released", and any other value leaves the date view as it was
	 * on the recycled row.
	 */
	private int mFromScreenForAnalytics;
	int reqWidth ;
	int reqHeight ;
	private int resId ;

    public MoviePagerGridAdapter(Context ctx, boolean isList, int fromScreenForAnalytics, OnTrailerClickedListener onTrailerClickedListener) {
		super(ctx, R.layout.moviegriditem);
		inflater = LayoutInflater.from(ctx);
		mIsList = isList;
		mFromScreenForAnalytics = fromScreenForAnalytics;
		mOnTrailerClickedListener= onTrailerClickedListener;
		mContext = ctx;
		
	}
	
	
	
	/**
	 * Only later getView calls see the new mode, and this method does not call
	 * notifyDataSetChanged. A recycled row keeps the layout it was first inflated with, because
	 * getView inflates only when convertView is null.
	 */
	public void setIsList(boolean isList) {
		mIsList = isList;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolderItem viewHolder;
		// Inflating with a null parent means the layout_ attributes on the root of the row layout
		// are not applied.
		if (convertView == null) {

			if (mIsList)
				convertView = inflater.inflate(R.layout.moviegriditem_list, null);
			else
				convertView = inflater.inflate(R.layout.moviegriditem, null);
			viewHolder = new ViewHolderItem();
			
			viewHolder.movieItemContainer = (LinearLayout) convertView.findViewById(R.id.moviegriditem_container);
			viewHolder.movieImageView = (ImageView) convertView.findViewById(R.id.moviedetailbackground);
			viewHolder.mMovieName = (TextView) convertView.findViewById(R.id.moviename);
			
			viewHolder.movieRunTimeAndRating = (TextView) convertView.findViewById(R.id.movieruntimeandrating);
			viewHolder.movieScore = (TextView) convertView.findViewById(R.id.moviescore);
			viewHolder.criticCount = (TextView) convertView.findViewById(R.id.criticcount);
			viewHolder.movieTitleContainer = (RelativeLayout) convertView.findViewById(R.id.movietitlecontainer);
			viewHolder.metaCriticLogo = (ImageView) convertView.findViewById(R.id.moviemetacriticlogo);
			viewHolder.movieReleaseDate = (TextView) convertView.findViewById(R.id.movie_release_date);
			viewHolder.mPlayTrailerButton = (ImageView) convertView.findViewById(R.id.playtrailerbutton_movielist);
			// Storing the holder as the tag lets the else branch skip the findViewById calls when
			// a row is recycled.
			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		
		// In list mode the row shows the trailer button and the card border. In grid mode the
		// button is hidden and the background is not touched.
		if (mIsList) {
			viewHolder.movieImageView.getLayoutParams();
			viewHolder.mPlayTrailerButton.setVisibility(View.VISIBLE);
			viewHolder.movieItemContainer.setBackground(mContext.getResources().getDrawable(R.drawable.card_borders_grid));
		}
		else {
			viewHolder.mPlayTrailerButton.setVisibility(View.GONE);
		}
		
		final ImageView movieImageView = viewHolder.movieImageView;
		
		
		final Movie mov = getItem(position);
		
		
		String url = "";
		// If the movie or its Images is null, the exception is swallowed and url stays empty, so
		// the placeholder branch runs.
		try {
			Images images = mov.getImages();

			url = images.getMovieposter();
			
		} catch (Exception ex) {
			
		}

		

		if (url != null && !url.isEmpty()) {
			
			// The poster is requested at a fixed 500x758 size, whatever the size of the view.
			Glide.with(mContext)
				.load(url)
				.override(500, 758)
				.into(viewHolder.movieImageView);
		} else {
			
			// Clearing cancels any load still pending for this recycled view, so an earlier row's
			// poster cannot land on top of the placeholder.
			Glide.clear(viewHolder.movieImageView);
			viewHolder.movieImageView.setImageResource(R.drawable.mf_android_phone_boxofficemovie_placeholder_grid);
		}
		
		
		
		viewHolder.movieImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		// The listener is set again on every bind. This restores the click handling on a poster
		// that an earlier tap set to null.
		movieImageView.setOnClickListener(new View.OnClickListener() {
			


			@Override
			public void onClick(View v) {
				
				if (mViewClicked) // Avoid multiple clicks. For all views
					return;
				mViewClicked = true;
				
				if (!mIsList) {
					if (mov == null) {
						Toast.makeText(mContext, "No info available for this movie", Toast.LENGTH_LONG).show();
						mViewClicked = false;
					} else {
						getCount();
						
						movieImageView.setOnClickListener(null); // Avoid multiple click. Only for the view that was clicked on
	
						// The poster's position and size on screen go to the detail screen as four
						// ints. For example, a 180x273 poster at (40, 300) sends left 40, top 300,
						// width 180 and height 273.
						int[] screenLocation = new int[2];
						v.getLocationOnScreen(screenLocation);
	
						Intent intent = new Intent(mContext, MovieDetailActivity.class);
	
						intent.putExtra("left", screenLocation[0]).
								putExtra("top", screenLocation[1]).
								putExtra("width", v.getWidth()).
								putExtra("height", v.getHeight());
						intent.putExtra("fromscreen", mFromScreenForAnalytics);
						intent.putExtra("position", position);
						intent.putExtra("fromthumbnail", true);
						intent.putExtra("movie", mov);
						// The cast on the next line needs mContext to be an Activity.
						// overridePendingTransition(0, 0) turns off the default open animation.
						mContext.startActivity(intent);
	
						// Override transition animation.
						((Activity)mContext).overridePendingTransition(0, 0);
						
					}
					
				}
				
				else {
					// A null movie or null listener lands in the catch, shows a toast and clears
					// mViewClicked.
					try {
						// After a successful call mViewClicked stays true, so every row ignores
						// taps until something else clears it.
						mOnTrailerClickedListener.onTrailerClicked(mov.getId(), mov.getTitle());
					} catch (Exception ex) {
						Toast.makeText(mContext, "No info available for this movie", Toast.LENGTH_LONG).show();
						mViewClicked = false;
					}
					
				}
			}
			
		});

		// Only list rows get this handler. In grid mode the title container is set to GONE further
		// down, so it cannot be tapped.
		if (mIsList) {
			viewHolder.movieTitleContainer.setOnClickListener(new View.OnClickListener() {



				@Override
				public void onClick(View v) {
					
					if (mViewClicked) // Avoid multiple clicks. For all views
						return;
					mViewClicked = true;
					
					if (mov == null) {
						Toast.makeText(mContext, "No info available for this movie", Toast.LENGTH_LONG).show();
						
						mViewClicked = false;
					} else {
						movieImageView.setOnClickListener(null); // Avoid multiple click. Only for the view that was clicked on
	
						int[] screenLocation = new int[2];
						// The detail screen gets the poster's bounds, not the bounds of the tapped
						// title area.
						movieImageView.getLocationOnScreen(screenLocation);
	
						Intent intent = new Intent(mContext, MovieDetailActivity.class);
	
						intent.putExtra("left", screenLocation[0]).
								putExtra("top", screenLocation[1]).
								putExtra("width", movieImageView.getWidth()).
								putExtra("height", movieImageView.getHeight());
						intent.putExtra("fromscreen", mFromScreenForAnalytics);
						intent.putExtra("position", position);
						intent.putExtra("fromthumbnail", true);
						intent.putExtra("movie", mov);
						mContext.startActivity(intent);
	
						// Override transition animation.
						((Activity)mContext).overridePendingTransition(0, 0);
						
					}
					
					
				}
				
			});
		}
		
		try {
			
					
			// A null movie, or any other exception in this block (including a non-numeric score in
			// parseInt), jumps to the catch below, which hides every text view.
			String movieTitle =  mov.getTitle();
			
			String movieMpaRating =  mov.getMpaaRating();

			String movieRuntime = mov.getRunTimeMinutes();
			String movieReleaseDate = mov.getReleaseDateStr();
			
			String movScore = "";
			String criticCount = "";
			
            // The score and the count each have their own try, so a missing critic rating leaves
            // them empty without skipping the rest of the row.
            try {
                movScore = mov.getCriticRating().getScore();
            } catch (Exception e) {
            }
			
            try {
                criticCount = mov.getCriticRating().getReviewCount();
            } catch (Exception e) {
            }
			            
            boolean isRuntimeAvailable = false;
            ArrayList<String> movieRuntimeandRatingStringArray = new ArrayList<String>();
            
            if (movieMpaRating != null && !movieMpaRating.isEmpty()) {
				movieRuntimeandRatingStringArray.add(movieMpaRating);
			}

			if (movieRuntime != null && !movieRuntime.isEmpty()) {
				isRuntimeAvailable = true;
				movieRuntimeandRatingStringArray.add(movieRuntime);
			}
			
			// The parts are joined with a bare comma and " min" is added only when there is a
			// runtime. Rating "PG-13" with runtime "120" gives "PG-13,120 min", "R" alone gives
			// "R", "95" alone gives "95 min", and neither gives an empty string, which hides the
			// view.
			String movieRunTimeandRatingString = TextUtils.join(",", movieRuntimeandRatingStringArray);
			
			if (isRuntimeAvailable)
				movieRunTimeandRatingString = movieRunTimeandRatingString + " min";
			
			if (movieRunTimeandRatingString != null && !movieRunTimeandRatingString.isEmpty()) {
				viewHolder.movieRunTimeAndRating.setText(movieRunTimeandRatingString);
				viewHolder.movieRunTimeAndRating.setVisibility(View.VISIBLE);
			} else { 
				viewHolder.movieRunTimeAndRating.setVisibility(View.INVISIBLE);
			}

				
			// The text is set in both branches, but the date is visible only when there is no
			// critic score.
			if (mFromScreenForAnalytics == 2)
				if (movieReleaseDate != null && !movieReleaseDate.isEmpty()) {
					
					if (movScore.isEmpty() ) {
		    			viewHolder.movieReleaseDate.setText("Opens " + movieReleaseDate);
			            viewHolder.movieReleaseDate.setVisibility(View.VISIBLE);	
			    	} else {
			    		viewHolder.movieReleaseDate.setText("Opens " + movieReleaseDate);
			            viewHolder.movieReleaseDate.setVisibility(View.INVISIBLE);	    		
			    	}
				} else {
					viewHolder.movieReleaseDate.setVisibility(View.INVISIBLE);
				}
			
			if (mFromScreenForAnalytics == 0 || mFromScreenForAnalytics == 1)
			if (movieReleaseDate != null && !movieReleaseDate.isEmpty()) {
				
				if (movScore.isEmpty() ) {
	    			viewHolder.movieReleaseDate.setText("Released " + movieReleaseDate);
		            viewHolder.movieReleaseDate.setVisibility(View.VISIBLE);	
		    	} else {
		    		viewHolder.movieReleaseDate.setText("Released " + movieReleaseDate);
		            viewHolder.movieReleaseDate.setVisibility(View.INVISIBLE);	    		
		    	}
				
			} else {
				viewHolder.movieReleaseDate.setVisibility(View.INVISIBLE);
			}
			
			if(movieTitle != null && !movieTitle.isEmpty()){
				
				viewHolder.mMovieName.setText(movieTitle);
				viewHolder.mMovieName.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mMovieName.setVisibility(View.INVISIBLE);
			}
			
            
            // Score bands: 0 shows "N/A" on gray, above 60 is green, 40 to 60 is yellow, and
            // anything else is red. For example, "72" is green, "45" is yellow and "12" is red.
            if (!movScore.isEmpty()) {
            	viewHolder.movieScore.setVisibility(View.VISIBLE);
            	viewHolder.metaCriticLogo.setVisibility(View.VISIBLE);
            	if (Integer.parseInt(movScore) == 0) {
	            	viewHolder.movieScore.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
	                movScore = "N/A";
	            	} else if (Integer.parseInt(movScore) > 60) {
	                viewHolder.movieScore.setBackgroundColor(mContext.getResources().getColor(R.color.list_green));
	            	} else if ((Integer.parseInt(movScore) >= 40) && (Integer.parseInt(movScore) <= 60)) {
	            		viewHolder.movieScore.setBackgroundColor(mContext.getResources().getColor(R.color.list_yellow));
	            	} else {
	            		viewHolder.movieScore.setBackgroundColor(mContext.getResources().getColor(R.color.list_red));
	            	}
	                viewHolder.movieScore.setText(movScore);
	                
            } else {
            	viewHolder.movieScore.setVisibility(View.INVISIBLE);
				viewHolder.metaCriticLogo.setVisibility(View.INVISIBLE);
            }
		
          //critic count 
            if (!criticCount.isEmpty()) {
            	// A count of "38" is shown as "38 Critics".
            	viewHolder.criticCount.setText(criticCount + " Critics");
            	viewHolder.criticCount.setVisibility(View.VISIBLE);
            } else {
            	viewHolder.criticCount.setVisibility(View.INVISIBLE);
            }
            
            if (mIsList) {
            	viewHolder.movieTitleContainer.setVisibility(View.VISIBLE);
            }
            else
            	viewHolder.movieTitleContainer.setVisibility(View.GONE);
			
		}
		catch (Exception e) {
			// The poster and the tap handlers were set before the try, so they stay in place. The
			// title container is made INVISIBLE in list mode and GONE in grid mode.
			viewHolder.movieRunTimeAndRating.setVisibility(View.INVISIBLE);
			viewHolder.movieReleaseDate.setVisibility(View.INVISIBLE);
			viewHolder.mMovieName.setVisibility(View.INVISIBLE);
			viewHolder.movieScore.setVisibility(View.INVISIBLE);
			viewHolder.metaCriticLogo.setVisibility(View.INVISIBLE);
			viewHolder.criticCount.setVisibility(View.INVISIBLE);
			viewHolder.movieTitleContainer.setVisibility(mIsList ? View.INVISIBLE : View.GONE);
			
		}
		
		return convertView;
	}
	
	/**
	 * Called from a list-mode poster tap with the movie's id and its title.
	 */
	public interface OnTrailerClickedListener {
		public void onTrailerClicked(String movieId, String trailerName);
	}
	
	
	/**
	 * Caches the row's child views so that a recycled row skips findViewById. getView sets it as
	 * the row's tag.
	 */
	static class ViewHolderItem {
		ImageView movieImageView;
		LinearLayout movieItemContainer;
		TextView mMovieName;
		TextView movieRunTimeAndRating;
		TextView movieReleaseDate;
	
		TextView movieScore;
		TextView criticCount;
		RelativeLayout movieTitleContainer;
		ImageView metaCriticLogo;
		ImageView mPlayTrailerButton;
	}
	
	
}
