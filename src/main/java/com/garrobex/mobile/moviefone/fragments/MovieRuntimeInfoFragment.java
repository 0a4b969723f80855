/*
 * Fills a detail panel for one movie from a Parcelable Movie in its arguments: MPAA rating with
 * runtime, critic score with a colour band, critic count, genres and a release line. All text is
 * computed synchronously in onCreateView. setTextData hides any view whose text is null or empty
 * instead of showing a blank. The from_screen argument switches the release wording between coming
 * and released.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Genre;
import com.garrobex.mobile.moviefone.models.Movie;

public class MovieRuntimeInfoFragment extends Fragment {

    /**
     * from_screen chooses the release wording in onCreateView: 2 gives "Coming", any other value
     * gives "Released".
     */
    public static MovieRuntimeInfoFragment getInstance(Movie movie, int fromScreen) {
        MovieRuntimeInfoFragment movieRuntimeInfoFragment = new MovieRuntimeInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("movie", movie);
        bundle.putInt("from_screen", fromScreen);
        movieRuntimeInfoFragment.setArguments(bundle);
        return movieRuntimeInfoFragment;
    }

    private Movie movie;

    private TextView mRuntime;

    private TextView mMovieRatingNumber;

    private TextView mMovieNumberReviews;

    private TextView mMovieGenre;

    private TextView mReleaseDate;

    private TextView mMpaRating;

    private ImageView mMetaCriticLogo;

    private LinearLayout mMovieInfoContainer;

    private ProgressBar mMovieInfoProgBar;

    private int mFromScreen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.movieruntimeinfo, container, false);
        mRuntime = (TextView) v.findViewById(R.id.movieruntime);
        mMovieGenre = (TextView) v.findViewById(R.id.movie_genre);
        mReleaseDate = (TextView) v.findViewById(R.id.release_date);
        mMpaRating = (TextView) v.findViewById(R.id.moviempaarating);
        mMovieRatingNumber = (TextView) v.findViewById(R.id.movierating_number);
        mMovieNumberReviews = (TextView) v.findViewById(R.id.movie_number_reviews);
        mMetaCriticLogo = (ImageView) v.findViewById(R.id.moviedetail_criticlogo);
        mMovieInfoProgBar = (ProgressBar) v.findViewById(R.id.movieinfo_progbar);
        mMovieInfoContainer = (LinearLayout) v.findViewById(R.id.movieruntimeinfo_container);

        // The container is hidden and the progress bar shown while fields are filled; both are
        // reversed before the method returns.
        mMovieInfoContainer.setVisibility(View.INVISIBLE);
        mMovieInfoProgBar.setVisibility(View.VISIBLE);

        movie = getArguments().getParcelable("movie");
        mFromScreen = getArguments().getInt("from_screen");

        String genres;
        // Joins genre names with a comma placed before every name but the first; for example,
        // Drama and Comedy give "Drama, Comedy". No genres give an empty string, which hides the
        // genre view.
        StringBuilder sb = new StringBuilder();
        String comma = "";
        for (Genre genre : movie.getGenres()) {
            sb.append(comma);
            comma = ", ";
            sb.append(genre.getName());
        }
        genres = sb.toString();

        String mpaaRating = movie.getMpaaRating();
        String runTimeMins = movie.getRunTimeMinutes();
        String releaseDate = movie.getReleaseDateStr();
        // drop the trailing six characters of the date string
        releaseDate = releaseDate.substring(0, releaseDate.length() - 6);

        String criticRatingScore = null;

        // Scores are parsed as integers: 0 becomes "N/A" on grey, above 60 is green, 40 to 60 is
        // yellow, and below 40 is red, so "72" shows green. A missing rating throws and leaves
        // null (view hidden); a non-numeric score throws and leaves the raw string with no colour.
        try {
            criticRatingScore = movie.getCriticRating().getScore();
            if (Integer.parseInt(criticRatingScore) == 0) {
                mMovieRatingNumber.setBackgroundColor(getResources().getColor(R.color.light_gray));
                criticRatingScore = "N/A";
            } else if (Integer.parseInt(criticRatingScore) > 60) {
                mMovieRatingNumber.setBackgroundColor(getResources().getColor(R.color.list_green));
            } else if (Integer.parseInt(criticRatingScore) >= 40 && Integer.parseInt(criticRatingScore) <= 60) {
                mMovieRatingNumber.setBackgroundColor(getResources().getColor(R.color.list_yellow));
            } else {
                mMovieRatingNumber.setBackgroundColor(getResources().getColor(R.color.list_red));
            }
        } catch (Exception e) {

        }

        String numberReviews = "";

        // Any failure reading the count leaves an empty string, which hides both the critic logo
        // and the count view.
        try {
            numberReviews = movie.getCriticRating().getReviewCount();
            if (numberReviews == null) numberReviews = "";
        } catch (Exception e) {

        }

        if (numberReviews.isEmpty()) {
            mMetaCriticLogo.setVisibility(View.INVISIBLE);
        } else {
            mMetaCriticLogo.setVisibility(View.VISIBLE);
        }

        // Prefixes the MPAA rating to the runtime: "PG-13" and "120" give "PG-13, 120 min", and a
        // missing rating gives "120 min". Without a runtime, the rating shows alone.
        if (runTimeMins != null && !runTimeMins.isEmpty()) {
            mpaaRating = (mpaaRating == null || mpaaRating.isEmpty() ? "" : mpaaRating + ", ") + runTimeMins + " min";
        }

        setTextData(mpaaRating, mMpaRating);

        if (runTimeMins != null && !runTimeMins.isEmpty()) {
        }

        setTextData(criticRatingScore, mMovieRatingNumber);

        // A count is shown with a Critics suffix, e.g. "35 Critics".
        setTextData(numberReviews.isEmpty() ? "" : numberReviews + " Critics", mMovieNumberReviews);

        setTextData(genres, mMovieGenre);

        if (mFromScreen == 2)
            setTextData("Coming " + releaseDate, mReleaseDate);
        else
            setTextData("Released " + releaseDate, mReleaseDate);

        mMovieInfoContainer.setVisibility(View.VISIBLE);
        mMovieInfoProgBar.setVisibility(View.INVISIBLE);

        return v;
    }

    /**
     * Null or empty text makes the view INVISIBLE, so it keeps its space in the layout. Otherwise
     * only the text is set, and visibility is left as it was.
     */
    private void setTextData(String data, TextView textView) {
        if (data == null || data.isEmpty()) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(data);
        }
    }
}
