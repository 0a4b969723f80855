/*
 * Shows the trailer and clip thumbnails for one movie in a RecyclerView. setDataset flattens a
 * Videos object into one list with the trailers first and then the clips. onBindViewHolder passes
 * each item and its position to ViewHolder.bind, which loads the thumbnail and sets a tap handler.
 * When the device is online, a tap reports the position to OnTrailerPlayedListener and starts
 * VideoPlayerActivity with the movie name and the URL of the first rendition. The Context must be
 * a MovieDetailActivity, because the tap handler casts it to one.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.VideoPlayerActivity;
import com.garrobex.mobile.moviefone.models.Clip;
import com.garrobex.mobile.moviefone.models.MovieTrailer;
import com.garrobex.mobile.moviefone.models.Rendition;
import com.garrobex.mobile.moviefone.models.Trailer;
import com.garrobex.mobile.moviefone.models.Videos;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/*
 * Video Trailer Adapter
 */
public class MovieTrailerAdapter extends RecyclerView.Adapter<MovieTrailerAdapter.ViewHolder> {
		/**
		 * This flat list, not mDataset, is what getItemCount and onBindViewHolder read. It stays
		 * empty until setDataset is called.
		 */
		private ArrayList<MovieTrailer> mMovieTrailerList = new ArrayList<MovieTrailer>();

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mTrailerImageView;

        public ViewHolder(View v) {
            super(v);
            mTrailerImageView = (ImageView) v.findViewById(R.id.movietrailer_image); 
        }
        
        public void bind(MovieTrailer trailer, final Context ctx, final String movieName, final OnTrailerPlayedListener onTrailerPlayedListener, final int position) {
        	String url = "";
        	String videoUrl = "";
        	// Only Trailer and Clip items fill in the URLs; any other type shows a white blank
        	// tile that does nothing when tapped online. Each Trailer or Clip needs at least one
        	// rendition, because element 0 is read with no check.
        	if (trailer instanceof Trailer) {
        		url = ((Trailer)trailer).getThumbnail();
        		videoUrl = ((Rendition) ((Trailer)trailer).getRenditions().get(0)).getUrl();
        	} else if (trailer instanceof Clip) {
        		url = ((Clip)trailer).getThumbnail();
        		videoUrl = ((Rendition) ((Clip)trailer).getRenditions().get(0)).getUrl();
        	}
        	// A final copy is made so the anonymous click listener can capture it.
        	final String trailerUrl = videoUrl;
        	
        	
        	if (url != null && !url.isEmpty()) {
        		Glide.with(ctx)
        		.load(url)
        		.into(mTrailerImageView);
        	} else {
        		// With no thumbnail URL, the image is cleared and the view gets a white background.
        		Glide.clear(mTrailerImageView);
        		mTrailerImageView.setImageDrawable(null);
        		mTrailerImageView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        	}
        	
        	mTrailerImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getActiveNetworkInfo returns null when no network is active, and that case
					// shows the toast.
					ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
			        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			        	// With a network but an empty video URL, the tap does nothing and shows no
			        	// message.
			        	if (trailerUrl != null && !trailerUrl.isEmpty()) {
			        		// The listener is told before the player starts, and it gets the
			        		// position that was captured when this row was bound.
			        		onTrailerPlayedListener.onTrailerPlayed(position);
			        		
			        		Intent intent = new Intent(ctx, VideoPlayerActivity.class);
			        		intent.putExtra("movie_name", movieName);
			        		intent.putExtra("video_url", trailerUrl); 
			        		ctx.startActivity(intent);
			        		((MovieDetailActivity)ctx).overridePendingTransition(R.anim.slideinnewactivity, R.anim.slideoutexistingactivity);
			        	}
			        } else {
			            Toast.makeText(ctx, "Please make sure that you are connected to internet", Toast.LENGTH_LONG).show();
			          
			        }
					
					
				}
			});
        }
        
    }
    
    /*
	  Listener for Onclick Video in Movie Detail Activity
	  */
	  public interface OnTrailerPlayedListener {
	  	public void onTrailerPlayed(int position);
	  }
	  private OnTrailerPlayedListener mOnTrailerPlayedListener;
	  private Videos mDataset;
	  private Context mContext;
	  private String mMovieName;

    /**
     * The Videos object is stored but not copied into the list, so the adapter shows nothing until
     * setDataset is called.
     */
    public MovieTrailerAdapter(Videos videosData, Context ctx, String movieName, OnTrailerPlayedListener onTrailerPlayedListener) {
        mDataset = videosData;
        mContext = ctx;
        mMovieName = movieName;
        mOnTrailerPlayedListener = onTrailerPlayedListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MovieTrailerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.movietrailerlistelement, parent, false);
        return new ViewHolder(v);
    }
    
    /**
     * Items are appended without clearing the list, so calling this twice duplicates them unless
     * emptyDataset runs first. Two trailers and three clips fill positions 0-1 with the trailers
     * and 2-4 with the clips.
     */
    public void setDataset(Videos videos) {
    	mDataset = videos;
    	mMovieTrailerList.addAll(videos.getTrailers());
        mMovieTrailerList.addAll(videos.getClips());

        notifyDataSetChanged();
    }
    
    /**
     * Only the flat list is cleared; mDataset keeps the last Videos object.
     */
    public void emptyDataset() {
    	mMovieTrailerList.clear();
    	notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MovieTrailer trailer = mMovieTrailerList.get(position);
        holder.bind(trailer,mContext, mMovieName, mOnTrailerPlayedListener, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mMovieTrailerList.size();
    }
}
