/*
 * Binds each of eighteen fields of the settings screen to the view with the matching resource id,
 * and later clears them. inject looks up each id in the source through the finder, casts the view
 * to the field's declared type and stores it on the target; reset sets the same eighteen fields
 * back to null. The two methods must name the same fields, so a view field added to the activity
 * needs a line in each.
 */
package com.garrobex.mobile.moviefone.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

/**
 * The bound T extends SettingsActivity, and this class shares its package, so the package-private
 * fields of the activity can be assigned directly without reflection.
 */
public class SettingsActivity$$ViewInjector<T extends SettingsActivity> implements ButterKnife.Injector<T> {
  /**
   * Each pair of lines finds a required view by id and then casts it. ButterKnife's
   * findRequiredView throws when the id is absent from the source, so a layout missing any of
   * these ids fails here rather than with a later null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, since each view is needed only until it is cast and
    // stored.
    View view;
    // The quoted field description is used only to build the error message when the lookup or cast
    // fails.
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    // castView takes its target type from the assignment, so here it must return an ImageView.
    target.mIvBack = finder.castView(view, R.id.backbutton, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.action_bar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.tv_my_location_text, "field 'mTvMyLocation'");
    target.mTvMyLocation = finder.castView(view, R.id.tv_my_location_text, "field 'mTvMyLocation'");
    view = finder.findRequiredView(source, R.id.tv_my_theaters, "field 'mTvMyTheaters'");
    target.mTvMyTheaters = finder.castView(view, R.id.tv_my_theaters, "field 'mTvMyTheaters'");
    // Both switches are bound as SwitchCompat, matching the field types in the activity.
    view = finder.findRequiredView(source, R.id.sw_mpoints, "field 'mSwmPoints'");
    target.mSwmPoints = finder.castView(view, R.id.sw_mpoints, "field 'mSwmPoints'");
    view = finder.findRequiredView(source, R.id.sw_notifications, "field 'mSwNotifications'");
    target.mSwNotifications = finder.castView(view, R.id.sw_notifications, "field 'mSwNotifications'");
    view = finder.findRequiredView(source, R.id.rl_feedback_container, "field 'mRlFeedbackContainer'");
    target.mRlFeedbackContainer = finder.castView(view, R.id.rl_feedback_container, "field 'mRlFeedbackContainer'");
    view = finder.findRequiredView(source, R.id.rl_my_theaters_option_container, "field 'mRlMyTheatersContainer'");
    target.mRlMyTheatersContainer = finder.castView(view, R.id.rl_my_theaters_option_container, "field 'mRlMyTheatersContainer'");
    view = finder.findRequiredView(source, R.id.rl_share_options_container, "field 'mRlShareContainer'");
    target.mRlShareContainer = finder.castView(view, R.id.rl_share_options_container, "field 'mRlShareContainer'");
    view = finder.findRequiredView(source, R.id.rl_rate_us_container, "field 'mRlRateUsContainer'");
    target.mRlRateUsContainer = finder.castView(view, R.id.rl_rate_us_container, "field 'mRlRateUsContainer'");
    view = finder.findRequiredView(source, R.id.rl_legal_container, "field 'mRlLegalContainer'");
    target.mRlLegalContainer = finder.castView(view, R.id.rl_legal_container, "field 'mRlLegalContainer'");
    view = finder.findRequiredView(source, R.id.rl_mpoints_container, "field 'mRlMPointsContainer'");
    target.mRlMPointsContainer = finder.castView(view, R.id.rl_mpoints_container, "field 'mRlMPointsContainer'");
    view = finder.findRequiredView(source, R.id.versionnumber_value, "field 'mVersionNumberValue'");
    target.mVersionNumberValue = finder.castView(view, R.id.versionnumber_value, "field 'mVersionNumberValue'");
    view = finder.findRequiredView(source, R.id.rl_my_location_container, "field 'mRlMyLocationContainer'");
    target.mRlMyLocationContainer = finder.castView(view, R.id.rl_my_location_container, "field 'mRlMyLocationContainer'");
    view = finder.findRequiredView(source, R.id.rl_more_app_container, "field 'mRlMoreAppsContainer'");
    target.mRlMoreAppsContainer = finder.castView(view, R.id.rl_more_app_container, "field 'mRlMoreAppsContainer'");
    view = finder.findRequiredView(source, R.id.tv_mpoints_rewards_label, "field 'mMPointsLabelToLink'");
    target.mMPointsLabelToLink = finder.castView(view, R.id.tv_mpoints_rewards_label, "field 'mMPointsLabelToLink'");
    view = finder.findRequiredView(source, R.id.tv_mpoints_rewards_text, "field 'mPointsRewardsText'");
    target.mPointsRewardsText = finder.castView(view, R.id.tv_mpoints_rewards_text, "field 'mPointsRewardsText'");
    // The circle container id is bound to mPointsRewardsTextContainer, which the activity shows or
    // hides together with the count text.
    view = finder.findRequiredView(source, R.id.mpointscirclecontainer, "field 'mPointsRewardsTextContainer'");
    target.mPointsRewardsTextContainer = finder.castView(view, R.id.mpointscirclecontainer, "field 'mPointsRewardsTextContainer'");
  }

  /**
   * Nulls every field that inject set, in the same order, so the activity holds no view references
   * after reset.
   */
  @Override public void reset(T target) {
    target.mIvBack = null;
    target.mToolbarTitle = null;
    target.mTvMyLocation = null;
    target.mTvMyTheaters = null;
    target.mSwmPoints = null;
    target.mSwNotifications = null;
    target.mRlFeedbackContainer = null;
    target.mRlMyTheatersContainer = null;
    target.mRlShareContainer = null;
    target.mRlRateUsContainer = null;
    target.mRlLegalContainer = null;
    target.mRlMPointsContainer = null;
    target.mVersionNumberValue = null;
    target.mRlMyLocationContainer = null;
    target.mRlMoreAppsContainer = null;
    target.mMPointsLabelToLink = null;
    target.mPointsRewardsText = null;
    target.mPointsRewardsTextContainer = null;
  }
}
