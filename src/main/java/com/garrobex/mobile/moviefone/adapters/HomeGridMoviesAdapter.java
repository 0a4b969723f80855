/*
 * Shows movie posters in a RecyclerView grid and opens the detail screen when one is tapped. The
 * constructor wraps the caller's list and reads the screen size from the Activity. addData appends
 * to that same list. onBindViewHolder loads each poster with Glide, or a placeholder when no
 * poster URL can be read. It also attaches a click listener that packs the tapped view's on-screen
 * bounds and the movie into an Intent. The mViewClicked flag is shared across all rows, so once
 * one tap is handled, later taps on any row are ignored until something resets it.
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

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.models.Movie;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeGridMoviesAdapter extends RecyclerView.Adapter<HomeGridMoviesAdapter.ViewHolder> {
    private ArrayList<Movie> mDataset;
    public int height;
    public int width;
    public int mFromScreenForAnalytics;
    /**
     * Shared by every row's click listener: the first tap sets it to true, and while it stays
     * true, any further tap on any poster does nothing.
     */
    public boolean mViewClicked = false;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMoviePoster;

        public ViewHolder(View view) {
            super(view);
            ivMoviePoster = (ImageView) view.findViewById(R.id.iv_movie_poster_grid);
        }
    }

    public HomeGridMoviesAdapter(List<Movie> myDataset, Context ctx, int fromScreenForAnalytics) {
        // The cast does not copy, so the adapter and the caller share one list, and the argument
        // must really be an ArrayList or this line throws ClassCastException.
        mDataset = (ArrayList<Movie>) myDataset;
        mContext = ctx;
        mFromScreenForAnalytics = fromScreenForAnalytics;
        // The context must be an Activity, because the cast below needs its WindowManager to fill
        // the metrics with the display's pixel size.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().
                getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    public void addData(Movie movie) {
        mDataset.add(movie);
        // Appends at the end and notifies only that index; for example, with 3 items the new movie
        // lands at index 3, so rows already bound keep their positions.
        notifyItemInserted(mDataset.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_home_screen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String url = null;
        try {
            // Any failure while reading the poster, such as missing image data, is swallowed and
            // leaves url null, which selects the placeholder branch below.
            url = mDataset.get(position).getImages().getMovieposter();
        } catch (Exception e) {

        }
        if (url != null) {
            // Scales the poster to fit inside a 500 by 758 pixel box while keeping its aspect
            // ratio.
            Glide.with(mContext)
                    .load(url)
                    .fitCenter()
                    .override(500, 758)
                    .into(holder.ivMoviePoster);
        } else {
            // A recycled holder may still show an earlier movie's poster, so the placeholder must
            // be set explicitly here.
            holder.ivMoviePoster.setImageResource(R.drawable.mf_android_phone_boxofficemovie_placeholder_grid);
        }

        holder.ivMoviePoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mViewClicked) {
                    mViewClicked = true;
                    //If clicked from list thumbnail calculate view offset and dimensions to position it within full image iew
                    int[] screenLocation = new int[2];
                    // The view's screen position and size go into the Intent so the detail screen
                    // can start its image from where the thumbnail sat.
                    v.getLocationOnScreen(screenLocation);

                    Intent intent = new Intent(mContext, MovieDetailActivity.class);

                    //store data in intent
                    intent.putExtra("left", screenLocation[0]);
                    intent.putExtra("top", screenLocation[1]);
                    intent.putExtra("width", v.getWidth());
                    intent.putExtra("height", v.getHeight());
                    intent.putExtra("fromscreen", mFromScreenForAnalytics);
                    intent.putExtra("position", position);
                    intent.putExtra("fromthumbnail", true);
                    // The tapped position is captured at bind time; the movie itself is read from
                    // the dataset when the tap happens.
                    intent.putExtra("movie", mDataset.get(position));

                    //start activity
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
