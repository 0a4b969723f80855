/*
 * Shows a movie synopsis that starts with a short description and expands to the full one when
 * asked, animating the TextView height between the two texts. getInstance stores the Movie in the
 * arguments, and onCreateView reads it back, wires three click listeners and chooses the first
 * text. The listeners share the two flags and movieSmallDesc: the container tap reads
 * mReadMoreClicked to choose which toggle to fire, and read-less reuses the text picked at the end
 * of onCreateView. While resumed, the fragment is registered on the event bus and posts
 * SynopsisInsetEmpty when it has no text to show.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.SeeMoreMovieSynopsis;
import com.garrobex.mobile.moviefone.eventbus.SynopsisInsetEmpty;
import com.garrobex.mobile.moviefone.models.Movie;

public class MovieSynopsisInsetFragment extends Fragment {
    /**
     * mReadMoreClicked is true from a read-more until the next read-less; the container listener
     * reads it to pick the next toggle.
     */
    private boolean mReadMoreClicked = false, mReadLessClicked = false;
    private TextView mMovieSynopsis, mReadMore, mReadLess;
    private LinearLayout mSynopsisInsetContainer;
    /**
     * Text for the collapsed state: the short description, or the full one when the short one is
     * null or empty. It is set in onCreateView and read by the read-less listener and by onResume.
     */
    String movieSmallDesc;

    /**
     * The "movie" key must match the one read in onCreateView; arguments are kept by the framework
     * when the fragment is re-created.
     */
    public static MovieSynopsisInsetFragment getInstance(Movie movieModel) {
        MovieSynopsisInsetFragment movieSynopsisInsetFragment = new MovieSynopsisInsetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("movie", movieModel);
        movieSynopsisInsetFragment.setArguments(bundle);
        return movieSynopsisInsetFragment;
    }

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

        View v = inflater.inflate(R.layout.moviesynopsisinset, container, false);
        // Needs the fragment to come from getInstance, or getArguments is null; the movie is final
        // so the listeners below can capture it.
        final Movie movie = getArguments().getParcelable("movie");
        mSynopsisInsetContainer = (LinearLayout) v.findViewById(R.id.synopsisinset_container);
        mMovieSynopsis = (TextView) v.findViewById(R.id.synopsisinset_detail);
        mReadMore = (TextView) v.findViewById(R.id.synopsisinset_readmore);
        mReadLess = (TextView) v.findViewById(R.id.synopsisinset_readless);

        // A tap anywhere on the container flips the state. After read-more it fires read-less, and
        // otherwise it fires read-more. The two toggle TextViews must keep their listeners for
        // this to work.
        mSynopsisInsetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReadMoreClicked) {
                    mReadLess.performClick();
                } else {
                    mReadMore.performClick();
                }
            }
        });
        mReadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mReadLessClicked = false;
                // The flags change before the animation starts, so a container tap during the 1000
                // ms expansion already routes to read-less.
                mReadMoreClicked = true;
                // Posted on every expansion, including those set off by a container tap.
                BusProvider.getInstance().post(new SeeMoreMovieSynopsis());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMovieSynopsis.getLayoutParams();
                // The height is still the collapsed one here, because the new text takes effect
                // only at the next layout pass.
                int startHeightValue = mMovieSynopsis.getHeight();
                mMovieSynopsis.setText(Html.fromHtml(movie.getDescription()));
                // The target is line count times line height, with no padding; for example 12
                // lines of 40 px give 480 px.
                int height_in_pixels = mMovieSynopsis.getLineCount() * mMovieSynopsis.getLineHeight();
                int finalHeightValue = height_in_pixels;
                ValueAnimator animator = ValueAnimator.ofInt(startHeightValue, finalHeightValue);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        // Each frame fixes the TextView to an exact pixel height, which moves the
                        // text from the old height to the new one.
                        mMovieSynopsis.setHeight(val);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets the full text again once the height has reached its final value.
                        mMovieSynopsis.setText(Html.fromHtml(movie.getDescription()));
                    }
                    @Override public void onAnimationCancel(Animator animation) { }
                    @Override public void onAnimationRepeat(Animator animation) { }});
                animator.setDuration(1000);
                animator.start();
                // The toggles swap at once rather than when the animation ends.
                mReadLess.setVisibility(View.VISIBLE);
                mReadMore.setVisibility(View.GONE);
            }
        });

        mReadLess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mReadLessClicked = true;
                // After this, a container tap fires read-more again.
                mReadMoreClicked = false;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMovieSynopsis.getLayoutParams();

                int startHeightValue = mMovieSynopsis.getHeight();
                // The text the animation ends on is set before the collapsed height is measured.
                mMovieSynopsis.setText(Html.fromHtml(movieSmallDesc));
                int height_in_pixels = mMovieSynopsis.getLineCount() * mMovieSynopsis.getLineHeight();
                int finalHeightValue = height_in_pixels;
                // Runs from the current expanded height down to the collapsed text's lines times
                // line height, over 1000 ms.
                ValueAnimator animator = ValueAnimator.ofInt(startHeightValue, finalHeightValue);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        mMovieSynopsis.setHeight(val);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMovieSynopsis.setText(Html.fromHtml(movieSmallDesc));
                    }
                    @Override public void onAnimationCancel(Animator animation) { }
                    @Override public void onAnimationRepeat(Animator animation) { }});
                animator.setDuration(1000);
                animator.start();
                // Applying the params object again requests a new layout pass for the synopsis.
                mMovieSynopsis.setLayoutParams(params);
                mReadMore.setVisibility(View.VISIBLE);
                mReadLess.setVisibility(View.GONE);
            }
        });

        movieSmallDesc = movie.getDescriptionSmall();
        // With no short text there is nothing to expand, so the full description becomes the
        // collapsed text and read-more is hidden.
        if (movie.getDescriptionSmall() == null || movie.getDescriptionSmall().isEmpty()) {
            movieSmallDesc = movie.getDescription();
            mReadMore.setVisibility(View.GONE);
        }
        try {
            // toString drops any HTML styling here, whereas both toggles set the styled Spanned
            // directly.
            mMovieSynopsis.setText(Html.fromHtml(movieSmallDesc).toString());
        } catch (Exception ex) {
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause.
        BusProvider.getInstance().register(this);
        // Since movieSmallDesc falls back to the full description, this fires only when both
        // descriptions are null or empty.
        if (movieSmallDesc == null || movieSmallDesc.isEmpty()) BusProvider.getInstance().post(new SynopsisInsetEmpty());
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }
}
