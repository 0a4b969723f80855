/*
 * Shows movies as poster tiles in a RecyclerView, with a title bar that appears only in list mode.
 * A tap opens the detail screen, passing the tile's on-screen bounds. The adapter wraps the
 * caller's list, so setDataset, addData and moveEntity all change that list and then send the
 * matching RecyclerView notification. The constructor needs an Activity context to read the
 * display size. Each bind prefetches the poster into Glide's cache, loads it into the tile,
 * rebuilds the click listener with the movie and its position, and sets the title and the title
 * bar's visibility from mIsList.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.models.Images;
import com.garrobex.mobile.moviefone.models.Movie;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie Grid Adapter to display a grid.
 */

public class MovieGridAdapter extends RecyclerView.Adapter<MovieGridAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mMovieImageView;
        public RelativeLayout mMovieTitleContainer;
        public TextView mMovieName;
        public ViewHolder(View v) {
            super(v);
            mMovieImageView = (ImageView) v.findViewById(R.id.moviedetailbackground);
            mMovieTitleContainer = (RelativeLayout) v.findViewById(R.id.movietitlecontainer);
            mMovieName = (TextView) v.findViewById(R.id.moviename);
        }

        public void bind(final Movie movie, final Context ctx, boolean isList,
                         int lWidth, int lHeight, final int position,
                         final int fromScreenforAnalytics) {
            // fallback image when the movie has no poster data
            String url = "http://images.example/storage/poster-placeholder";
            // If the images object is missing, the exception is swallowed and the fallback URL set
            // above is loaded instead.
            try {
                Images images = movie.getImages();
                url =  images.getMovieposter();
            } catch (Exception e) {
            }
            // Uses the application context to download the poster into Glide's cache at 500 by 500
            // without tying the request to this screen's lifecycle.
            Glide.with(ctx.getApplicationContext()).load(url).downloadOnly(500, 500);
            // Fits the poster inside a 500 by 758 pixel box while keeping its aspect ratio.
            Glide.with(ctx).load(url).fitCenter().override(500, 758).into(mMovieImageView);
            mMovieImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If clicked from list thumbnail calculate view offset and dimensions to position it within full image iew
                    int[] screenLocation = new int[2];
                    // The tile's screen position and size let the detail screen start its image
                    // from where the tapped tile sat.
                    v.getLocationOnScreen(screenLocation);

                    Intent intent = new Intent(ctx, MovieDetailActivity.class);

                    //store data in intent
                    intent.putExtra("left", screenLocation[0]);
                    intent.putExtra("top", screenLocation[1]);
                    intent.putExtra("width", v.getWidth());
                    intent.putExtra("height", v.getHeight());
                    intent.putExtra("movie", movie);
                    // Unlike the home grid adapter, this Intent also marks the launch as coming
                    // from home.
                    intent.putExtra("fromhome", true);
                    intent.putExtra("fromscreen", fromScreenforAnalytics);
                    intent.putExtra("position", position);
                    intent.putExtra("fromthumbnail", true);

                    //start activity
                    ctx.startActivity(intent);
                    ((Activity) ctx).overridePendingTransition(0, 0);
                }
            });
            try {
                // A movie with no title shows a fixed fallback title, and any exception here
                // leaves the previous text in place.
                mMovieName.setText(movie.getTitle() != null ? movie.getTitle() : "Film Guide");
            } catch (Exception e) {

            }


            // GONE removes the title bar from layout entirely in grid mode, rather than only
            // hiding it.
            if (isList) {
                mMovieTitleContainer.setVisibility(View.VISIBLE);
            } else {
                mMovieTitleContainer.setVisibility(View.GONE);
            }
        }

    }

    private ArrayList<Movie> mDataset;
    public int height;
    public int width;
    private Context mContext;
    private boolean mIsList;
    public int mFromScreenForAnalytics;
    public MovieGridAdapter(List<Movie> myDataset, Context ctx, boolean isList, int fromScreenForAnalytics) {
        // The cast makes the adapter share the caller's list, which must be an ArrayList or this
        // throws ClassCastException.
        mDataset = (ArrayList<Movie>) myDataset;
        mContext = ctx;
        mIsList = isList;
        mFromScreenForAnalytics = fromScreenForAnalytics;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().
                getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.moviegriditem, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Replaces all contents: the shared list is cleared, refilled from movieList and every row is
     * redrawn.
     */
    public void setDataset(List<Movie> movieList) {
        mDataset.clear();
        mDataset.addAll(movieList);
        notifyDataSetChanged();
    }

    public void addData(Movie movie) {
        mDataset.add(movie);
        // Appends at the end and announces only the new last index, for example index 4 after the
        // list grows from 4 to 5.
        notifyItemInserted(mDataset.size() - 1);
    }

    /**
     * No notification is sent, so rows already on screen keep their title bar state until they are
     * rebound.
     */
    public void setIsList(boolean isList) {
        mIsList = isList;
    }

    @Override
    public void onBindViewHolder(MovieGridAdapter.ViewHolder holder, int position) {
        final Movie movie = mDataset.get(position);
        holder.bind(movie, mContext, mIsList, width, height, position, mFromScreenForAnalytics);
    }

    /**
     * Changes the data first, then notifies, so the animation matches the list's new order.
     */
    public void moveEntity(int fromPosition, int toPosition) {
        move(mDataset, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void move(ArrayList<Movie> data, int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between; for example [A,B,C,D] moved from 0 to 2
        // becomes [B,C,A,D].
        final Movie temp = data.remove(fromPosition);
        data.add(toPosition, temp);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
