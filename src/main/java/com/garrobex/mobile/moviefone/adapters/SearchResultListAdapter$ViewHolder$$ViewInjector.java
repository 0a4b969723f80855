/*
 * Connects each view field of a search-result row holder to the matching view in the inflated row
 * layout, and later drops those references. inject looks up eleven views by resource id and
 * assigns them to the target's fields, and reset sets the same eleven fields back to null. The
 * finder decides where views are searched, so the same code works for whatever source object
 * ButterKnife passes in.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class SearchResultListAdapter$ViewHolder$$ViewInjector<T extends SearchResultListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup: each view is found, then cast and stored before
        // the next id is looked up.
        View view;
        // A required lookup makes ButterKnife raise an error when the id is absent from the
        // layout, and the quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.iv_result_search, "field 'ivThumbnail'");
        // castView converts the found view to the field's declared type, so the widget in the
        // layout must be of a matching type.
        target.ivThumbnail = finder.castView(view, R.id.iv_result_search, "field 'ivThumbnail'");
        view = finder.findRequiredView(source, R.id.tv_title_search, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title_search, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_type_search, "field 'tvType'");
        target.tvType = finder.castView(view, R.id.tv_type_search, "field 'tvType'");
        view = finder.findRequiredView(source, R.id.movie_rating_number, "field 'tvMovieRating'");
        target.tvMovieRating = finder.castView(view, R.id.movie_rating_number, "field 'tvMovieRating'");
        view = finder.findRequiredView(source, R.id.rl_search_item_container, "field 'rlItemContainer'");
        target.rlItemContainer = finder.castView(view, R.id.rl_search_item_container, "field 'rlItemContainer'");
        view = finder.findRequiredView(source, R.id.movie_number_reviews, "field 'tvNumberReviews'");
        target.tvNumberReviews = finder.castView(view, R.id.movie_number_reviews, "field 'tvNumberReviews'");
        view = finder.findRequiredView(source, R.id.iv_critic_logo, "field 'ivCriticLogo'");
        target.ivCriticLogo = finder.castView(view, R.id.iv_critic_logo, "field 'ivCriticLogo'");
        view = finder.findRequiredView(source, R.id.pg_loading_trailer, "field 'pbLoadingTrailer'");
        target.pbLoadingTrailer = finder.castView(view, R.id.pg_loading_trailer, "field 'pbLoadingTrailer'");
        view = finder.findRequiredView(source, R.id.iv_play_button, "field 'ivPlayButton'");
        target.ivPlayButton = finder.castView(view, R.id.iv_play_button, "field 'ivPlayButton'");
        view = finder.findRequiredView(source, R.id.tv_release_date, "field 'tvReleaseDate'");
        target.tvReleaseDate = finder.castView(view, R.id.tv_release_date, "field 'tvReleaseDate'");
        view = finder.findRequiredView(source, R.id.ll_rating_container, "field 'llRatingContainer'");
        target.llRatingContainer = finder.castView(view, R.id.ll_rating_container, "field 'llRatingContainer'");
    }

    @Override
    public void reset(T target) {
        // Clearing the fields drops the holder's references to the row views, so any use after
        // this sees null.
        target.ivThumbnail = null;
        target.tvTitle = null;
        target.tvType = null;
        target.tvMovieRating = null;
        target.rlItemContainer = null;
        target.tvNumberReviews = null;
        target.ivCriticLogo = null;
        target.pbLoadingTrailer = null;
        target.ivPlayButton = null;
        target.tvReleaseDate = null;
        target.llRatingContainer = null;
    }
}
