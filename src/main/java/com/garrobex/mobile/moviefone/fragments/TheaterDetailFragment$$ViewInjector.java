/*
 * Binds the views of the theater detail layout to the fields of a TheaterDetailFragment, and can
 * clear those fields again. inject looks up each view by its id in source, casts it to the field's
 * type and stores it on target. reset sets the same seventeen fields back to null.
 * ButterKnife.inject(this, rootView) in the fragment drives inject, so those fields must stay
 * non-private and keep the types that castView checks here.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

/**
 * The generic bound lets one injector serve TheaterDetailFragment and its subclasses, filling the
 * inherited fields the same way.
 */
public class TheaterDetailFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.TheaterDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup, since each view is only needed long enough to cast and assign it.
    View view;
    // findRequiredView fails with an error carrying the quoted field description when the id is
    // absent from source, so every view below must exist in the inflated layout; the description
    // string is used only in such messages.
    view = finder.findRequiredView(source, R.id.iv_item_theater_heart, "field 'mIvHeart'");
    target.mIvHeart = finder.castView(view, R.id.iv_item_theater_heart, "field 'mIvHeart'");
    view = finder.findRequiredView(source, R.id.tv_item_theater_name, "field 'mTvTheaterName'");
    target.mTvTheaterName = finder.castView(view, R.id.tv_item_theater_name, "field 'mTvTheaterName'");
    // The address id feeds mTvTheaterStreet and the state_zip id feeds mTvTheaterAddress, which
    // matches onViewCreated putting the street in the first and the city, state and zip line in
    // the second.
    view = finder.findRequiredView(source, R.id.tv_item_theater_address, "field 'mTvTheaterStreet'");
    target.mTvTheaterStreet = finder.castView(view, R.id.tv_item_theater_address, "field 'mTvTheaterStreet'");
    view = finder.findRequiredView(source, R.id.tv_item_theater_state_zip, "field 'mTvTheaterAddress'");
    target.mTvTheaterAddress = finder.castView(view, R.id.tv_item_theater_state_zip, "field 'mTvTheaterAddress'");
    view = finder.findRequiredView(source, R.id.tv_item_theater_distance, "field 'mTvTheaterDistance'");
    target.mTvTheaterDistance = finder.castView(view, R.id.tv_item_theater_distance, "field 'mTvTheaterDistance'");
    // castView casts to the field's declared type, here a ViewPager, and also fails with the field
    // description when the layout holds a view of another type under this id.
    view = finder.findRequiredView(source, R.id.pager_movies_theater_detail, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager_movies_theater_detail, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.rl_today_container, "field 'mRlTodayContainerTab'");
    target.mRlTodayContainerTab = finder.castView(view, R.id.rl_today_container, "field 'mRlTodayContainerTab'");
    view = finder.findRequiredView(source, R.id.rl_tomorrow_container, "field 'mRlTomorrowContainerTab'");
    target.mRlTomorrowContainerTab = finder.castView(view, R.id.rl_tomorrow_container, "field 'mRlTomorrowContainerTab'");
    view = finder.findRequiredView(source, R.id.rl_future_container, "field 'mRlFutureContainerTab'");
    target.mRlFutureContainerTab = finder.castView(view, R.id.rl_future_container, "field 'mRlFutureContainerTab'");
    view = finder.findRequiredView(source, R.id.rl_tab_indicator_today, "field 'mRlTabIndicatorToday'");
    target.mRlTabIndicatorToday = finder.castView(view, R.id.rl_tab_indicator_today, "field 'mRlTabIndicatorToday'");
    view = finder.findRequiredView(source, R.id.rl_tab_indicator_tomorrow, "field 'mRlTabIndicatorTomorrow'");
    target.mRlTabIndicatorTomorrow = finder.castView(view, R.id.rl_tab_indicator_tomorrow, "field 'mRlTabIndicatorTomorrow'");
    view = finder.findRequiredView(source, R.id.rl_tab_indicator_future, "field 'mRlTabIndicatorFuture'");
    target.mRlTabIndicatorFuture = finder.castView(view, R.id.rl_tab_indicator_future, "field 'mRlTabIndicatorFuture'");
    view = finder.findRequiredView(source, R.id.tv_today, "field 'mTvToday'");
    target.mTvToday = finder.castView(view, R.id.tv_today, "field 'mTvToday'");
    view = finder.findRequiredView(source, R.id.tv_tomorrow, "field 'mTvTomorrow'");
    target.mTvTomorrow = finder.castView(view, R.id.tv_tomorrow, "field 'mTvTomorrow'");
    view = finder.findRequiredView(source, R.id.tv_future, "field 'mTvFuture'");
    target.mTvFuture = finder.castView(view, R.id.tv_future, "field 'mTvFuture'");
    view = finder.findRequiredView(source, R.id.tv_ticketing_online, "field 'mTvTicketingOnline'");
    target.mTvTicketingOnline = finder.castView(view, R.id.tv_ticketing_online, "field 'mTvTicketingOnline'");
    view = finder.findRequiredView(source, R.id.iv_ticket, "field 'mIvTicket'");
    target.mIvTicket = finder.castView(view, R.id.iv_ticket, "field 'mIvTicket'");
  }

  /**
   * Nulls exactly the fields inject assigned, so afterwards the fragment holds no view references
   * and any use of them throws NullPointerException until inject runs again.
   */
  @Override public void reset(T target) {
    target.mIvHeart = null;
    target.mTvTheaterName = null;
    target.mTvTheaterStreet = null;
    target.mTvTheaterAddress = null;
    target.mTvTheaterDistance = null;
    target.mViewPager = null;
    target.mRlTodayContainerTab = null;
    target.mRlTomorrowContainerTab = null;
    target.mRlFutureContainerTab = null;
    target.mRlTabIndicatorToday = null;
    target.mRlTabIndicatorTomorrow = null;
    target.mRlTabIndicatorFuture = null;
    target.mTvToday = null;
    target.mTvTomorrow = null;
    target.mTvFuture = null;
    target.mTvTicketingOnline = null;
    target.mIvTicket = null;
  }
}
