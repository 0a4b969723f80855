/*
 * Feeds a list of movies into a RecyclerView, turning each into a row with poster, title, rating
 * and runtime line, release label and a colored critic score. onBindViewHolder reads the row's
 * Movie defensively, using placeholders or hiding parts when data is missing, and installs two tap
 * handlers. A row tap opens the detail screen with the poster's on-screen bounds, and a poster tap
 * asks the REST service for trailers and plays the first rendition. Both handlers share the
 * adapter-wide mIsViewClicked gate.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.VideoPlayerActivity;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.MovieVideos;
import com.garrobex.mobile.moviefone.models.Rendition;
import com.garrobex.mobile.moviefone.models.Trailer;
import com.bumptech.glide.Glide;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchResultListAdapter extends RecyclerView.Adapter<SearchResultListAdapter.ViewHolder> {

    /**
     * The caller's list is kept as is: addData appends to this same list and getItemCount reads
     * its size.
     */
    List<Movie> mMovies;
    /**
     * Seconds since the epoch, taken once when the adapter is built and compared against each
     * movie's getReleaseDate() on every bind, so rows bound later still use this moment.
     */
    long mCurrentTimestamp = System.currentTimeMillis() / 1000;
    /**
     * Overwritten on every bind, so it holds only the URL of the row bound most recently, or an
     * empty string.
     */
    String thumbnailUrl;
    Context mContext;
    boolean isComing = false;
    /**
     * Selects how past release dates are shown: when it is 4 or 2 they get the released prefix,
     * and for any other value the date line is left blank.
     */
    private int mFrom;

    /**
     * Either tap sets this and then ignores every later tap on every row. Only a failed trailer
     * request clears it here, so otherwise the holder of the adapter has to reset it to allow
     * taps again.
     */
    public boolean mIsViewClicked = false;

    public SearchResultListAdapter(List<Movie> movies, Context context, int from) {
        this.mMovies = movies;
        this.mContext = context;
        this.mFrom = from;
    }

    /**
     * notifyDataSetChanged rebinds every visible row rather than just the new last one.
     */
    public void addData(Movie movie) {
        this.mMovies.add(movie);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_list, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.iv_result_search) ImageView ivThumbnail;

        @InjectView(R.id.tv_title_search) TextView tvTitle;

        @InjectView(R.id.tv_type_search) TextView tvType;

        @InjectView(R.id.iv_critic_logo) ImageView ivCriticLogo;

        @InjectView(R.id.pg_loading_trailer) ProgressBar pbLoadingTrailer;

        @InjectView(R.id.iv_play_button) ImageView ivPlayButton;

        @InjectView(R.id.tv_release_date) TextView tvReleaseDate;

        @InjectView(R.id.ll_rating_container) LinearLayout llRatingContainer;

        @InjectView(R.id.movie_rating_number) TextView tvMovieRating;

        @InjectView(R.id.movie_number_reviews) TextView tvNumberReviews;

        @InjectView(R.id.rl_search_item_container) LinearLayout rlItemContainer;

        public ViewHolder(View view) {
            super(view);
            // Fills the annotated fields through the matching injector, so every id above must
            // exist in the row layout.
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        thumbnailUrl = "";
        // Any exception while reading the poster, such as a movie without images, loads the
        // placeholder drawable instead, and both branches request the same 500 by 758 size.
        try {
            thumbnailUrl = mMovies.get(position).getImages().getMovieposter();
            Glide.with(mContext)
                    .load(thumbnailUrl)
                    .fitCenter()
                    .override(500, 758)
                    .into(holder.ivThumbnail);
        } catch (Exception e) {
            thumbnailUrl = "";
            Glide.with(mContext)
                    .load(R.drawable.mf_android_phone_boxofficemovie_placeholder_list)
                    .fitCenter()
                    .override(500, 758)
                    .into(holder.ivThumbnail);
        }
        // A null score doubles as the signal to hide the whole rating block further down.
        String criticRating = null;
        String movieCriticNumberReviews = "";
        String movieCensor = "";
        String movieTitle = "";
        // A failure reading the title leaves the row titled with an empty string.
        try {
            movieTitle = mMovies.get(position).getTitle();
        } catch (Exception e) {
        }
        movieCensor = mMovies.get(position).getMpaaRating();
        String movieRuntime = mMovies.get(position).getRunTimeMinutes();

        final StringBuilder typeRuntimeBuilder = new StringBuilder();
        typeRuntimeBuilder.append(movieCensor);
        // Example: rating PG-13 with runtime 120 gives "PG-13, 120 min", while an empty runtime
        // leaves just "PG-13".
        if (!movieRuntime.equals("")) {
            typeRuntimeBuilder.append(", ").append(movieRuntime).append(" min");
        }

        final String typeRuntime = typeRuntimeBuilder.toString();
        String date = mMovies.get(position).getReleaseDateStr();
        boolean isComing = false;

        // An empty date stays empty. A release time before now counts as released. One equal to or
        // after now gets the coming prefix and marks the row as upcoming.
        if (!date.equals("")) {
            if (mCurrentTimestamp > mMovies.get(position).getReleaseDate()) {


                if (mFrom == 4 || mFrom == 2) {
                    date = mContext.getString(R.string.released) + " " + date;
                } else {
                    date = "";
                }
                isComing = false;
            } else {
                date = mContext.getString(R.string.coming) + " " + date;
                isComing = true;
            }
        }

        // Any failure here, such as a movie with no critic rating, nulls the score so the rating
        // block is hidden. The review text is the count, a space and the critics string.
        try {
            criticRating = mMovies.get(position).getCriticRating().getScore();
            movieCriticNumberReviews = mMovies.get(position).getCriticRating().getReviewCount() + " " + mContext.getString(R.string.critics);
        } catch (Exception e) {
            criticRating = null;
        }

        holder.tvTitle.setText(movieTitle);
        holder.tvType.setText(typeRuntime);
        holder.tvReleaseDate.setText(date);
        if (criticRating != null) {
            holder.llRatingContainer.setVisibility(View.VISIBLE);
            holder.tvMovieRating.setText(criticRating);
            holder.tvNumberReviews.setText(movieCriticNumberReviews);
            // The score text must parse as an integer. The bands are 61 and up green, 40 to 60
            // yellow and below 40 red, so 55 shows yellow.
            if (Integer.parseInt(criticRating) >= 61) {
                holder.tvMovieRating.setBackgroundColor(mContext.getResources().getColor(R.color.list_green));
            } else if (Integer.parseInt(criticRating) >= 40) {
                holder.tvMovieRating.setBackgroundColor(mContext.getResources().getColor(R.color.list_yellow));
            } else {
                holder.tvMovieRating.setBackgroundColor(mContext.getResources().getColor(R.color.list_red));
            }
        } else {
            holder.llRatingContainer.setVisibility(View.GONE);
        }
        // Final copies let the anonymous listeners read these values after onBindViewHolder
        // returns.
        final ImageView thumbnailView = holder.ivThumbnail;
        final boolean isRowComing = isComing;
        // Recycled holders get a fresh listener on each bind, so the captured position refers to
        // the movie most recently bound to this holder.
        holder.rlItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsViewClicked) {
                    mIsViewClicked = true;
                    // Poster position and size let the detail screen animate from the thumbnail
                    int[] screenLocation = new int[2];
                    thumbnailView.getLocationOnScreen(screenLocation);
                    hideKeyboard(holder.ivThumbnail);
                    // The intent is built with the application context but started through
                    // mContext, which must be an Activity for the cast below to succeed.
                    Intent intent = new Intent(mContext.getApplicationContext(), MovieDetailActivity.class);
                    intent.putExtra("fromthumbnail", true);
                    intent.putExtra("left", screenLocation[0]);
                    intent.putExtra("top", screenLocation[1]);
                    intent.putExtra("width", thumbnailView.getWidth());
                    intent.putExtra("height", thumbnailView.getHeight());
                    intent.putExtra("movie", mMovies.get(position));
                    // Only upcoming rows carry the fromscreen extra, and for released movies it is
                    // absent.
                    if (isRowComing) {
                        intent.putExtra("fromscreen", 2);
                    }
                    holder.ivThumbnail.requestFocus();


                    // Zero enter and exit animations suppress the system transition between the
                    // two screens.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(0, 0);
                }
            }
        });

        // Tapping the poster loads and plays the movie's first trailer
        holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the poster has its own click listener, its taps are handled here instead
                // of by the row listener.
                if (!mIsViewClicked) {
                    mIsViewClicked = true;
                    holder.pbLoadingTrailer.setVisibility(View.VISIBLE);
                    // The spinner stays visible until the request completes.
                    getTrailers(mMovies.get(position).getId(), position, holder.pbLoadingTrailer);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMovies.size();
    }

    /**
     * Any view attached to the window works, since only its window token is used to dismiss the
     * soft keyboard, and flags 0 request no special behavior.
     */
    private void hideKeyboard(View etSearchView) {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearchView.getWindowToken(), 0);
    }

    /**
     * The request runs asynchronously, and the Retrofit callback hides the spinner on either
     * outcome.
     */
    private void getTrailers(String id, final int position, final ProgressBar progressBar) {

        MoviefoneRestAdapter.getRestService().getMovieTrailer(id, new Callback<MovieVideos>() {
            @Override
            public void success(MovieVideos movieVideos, Response response) {
                progressBar.setVisibility(View.GONE);
                String trailerUrlBest = "";
                try {
                    // Takes the first trailer and its first rendition. An empty list or any null
                    // along the chain lands in the catch and shows the toast instead of opening
                    // the player. The title is looked up in mMovies by position when the response
                    // arrives.
                    trailerUrlBest = movieVideos.getVideos().getTrailers().get(0).getRenditions().get(0).getUrl();
                    openTrailerPlayer(mMovies.get(position).getTitle(), trailerUrlBest);
                } catch (Exception e) {
                    Toast.makeText(mContext, "Trailer not available", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                mIsViewClicked = false;
                Toast.makeText(mContext, "Trailer not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the title and URL to the player under the extras movie_name and video_url.
     */
    private void openTrailerPlayer(String title, String trailerUrlBest) {
        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
        intent.putExtra("movie_name", title);
        intent.putExtra("video_url", trailerUrlBest);
        mContext.startActivity(intent);
    }
}
