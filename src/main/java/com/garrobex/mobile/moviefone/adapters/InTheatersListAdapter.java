/*
 * Lists movies in a RecyclerView, one row per entry of the Movies wrapper, with each row's text
 * filled from the movie at that index. The name and show-time fields are set on every bind so that
 * recycled rows show current data.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Movies;

public class InTheatersListAdapter extends RecyclerView.Adapter<InTheatersListAdapter.ViewHolder> {

    private Movies mMovies;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMovieName;
        TextView tvMinutesLeft;
        TextView tvShowTime;

        public ViewHolder(View view) {
            super(view);
            tvMovieName = (TextView) view.findViewById(R.id.tv_movie_name);
            tvMinutesLeft = (TextView) view.findViewById(R.id.tv_minutes_left);
            tvShowTime = (TextView) view.findViewById(R.id.tv_showtime);
        }
    }

    public InTheatersListAdapter(Context context, Movies movies) {
        mContext = context;
        mMovies = movies;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_playing_near_me_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Index i must be within getMovies(), whose size getItemCount reports.
        Movie movie = mMovies.getMovies().get(i);

        String movieName = movie.getTitle();
        movie.getRunTime();

        // The empty default clears any text a recycled row showed earlier when this movie has no
        // showtimes.
        String movieTime = "";
        if (movie.getHasShowtimes()) {
            movieTime = movie.getRunTime();
        }

        viewHolder.tvMovieName.setText(movieName);
        viewHolder.tvShowTime.setText(movieTime);
    }

    @Override
    public int getItemCount() {
        // Reports one row per movie in mMovies.getMovies().
        return mMovies.getMovies().size();
    }
}
