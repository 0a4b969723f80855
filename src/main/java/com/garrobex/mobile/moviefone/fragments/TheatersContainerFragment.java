/*
 * Hosts the theaters screen and switches its child area between a list and a map with a floating
 * toggle button that can slide off and back on screen. The list is placed first; a tap adds the
 * map on top with a back-stack entry, and a second tap pops it. mSection records which view shows
 * and survives recreation through the saved state. Bus events, received only between onResume and
 * onPause, supply the latest zip code for the map and slide the toggle away or back.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.HideChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.MapEventClicked;
import com.garrobex.mobile.moviefone.eventbus.ShowChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeSearchSubmited;
import com.squareup.otto.Subscribe;

public class TheatersContainerFragment extends Fragment {

    public static final String TAG_THEATERS_CONTAINER_FRAGMENT = "theaters_container_fragment";

    @InjectView(R.id.rl_change_view_container) LinearLayout mButtonFloat;
    @InjectView(R.id.iv_view_icon) ImageView mIvChangeView;
    @InjectView(R.id.tv_view_text) TextView mTvChangeViewTitle;
    @InjectView(R.id.linearLayout2) LinearLayout mLlChanveViewContainer;

    /**
     * Latest query from a zip search event; it is null until one arrives and is passed to the map
     * each time the map is created.
     */
    private String mCurrentZipCodeOnSearchBar = null;

    /**
     * 0 while the list shows and 1 while the map shows; it also decides what the toggle does next.
     */
    private int mSection = 0;

    private static final String KEY_SECTION = "section";

    public static TheatersContainerFragment getInstance() {

        return new TheatersContainerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_theaters_container, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onPause() {
        BusProvider.getInstance()
                   .unregister(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SECTION, mSection);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance()
                   .register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation the list is placed. On recreation only the section is restored and the
        // toggle's icon and text are reapplied, since the child fragment manager brings back its
        // own fragments.
        if (savedInstanceState == null) {
            setTheaterListFragment();
        } else {
            mSection = savedInstanceState.getInt(KEY_SECTION, 0);
            if (mSection == 1) {
                // In map mode the toggle offers the list, so it shows the list icon and text.
                mIvChangeView.setImageResource(R.drawable.mf_android_phone_toggle_icon_list);
                mTvChangeViewTitle.setText(getString(R.string.list_view));
            }
        }

        mButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                if (mSection == 0) {
                    BusProvider.getInstance()
                               .post(new MapEventClicked());
                    mSection = 1;
                    setMapFragment();
                    mIvChangeView.setImageResource(R.drawable.mf_android_phone_toggle_icon_list);
                    mTvChangeViewTitle.setText(getString(R.string.list_view));
                } else {
                    mSection = 0;
                    // Popping the back-stack entry added by setMapFragment removes the map and
                    // uncovers the list left underneath.
                    getChildFragmentManager().popBackStack();
                    mIvChangeView.setImageResource(R.drawable.mf_android_phone_toggle_icon_map);
                    mTvChangeViewTitle.setText(getString(R.string.map_view));
                }
            }
        });
    }

    private void setMapFragment() {

        // Using add rather than replace keeps the list fragment alive under the map, and
        // addToBackStack lets the toggle undo it with one pop.
        getChildFragmentManager().beginTransaction()
                                 .add(R.id.rl_theaters_fragment_container, TheatersMapFragment.getInstance(mCurrentZipCodeOnSearchBar),
                                         "tag_theaters_map_fragment")
                                 .addToBackStack(null)
                                 .commit();
    }

    private void setTheaterListFragment() {

        getChildFragmentManager().beginTransaction()
                                 .replace(R.id.rl_theaters_fragment_container, TheatersListFragment.getInstance(), "tag_thaters_list_fragment")
                                 .commit();
    }

    private void hideChangeViewButton() {

        // Slides the container 500 pixels down; showChangeViewButton animates it back to its
        // original position.
        mLlChanveViewContainer.animate()
                              .translationY(500.0F);
    }

    private void showChangeViewButton() {

        mLlChanveViewContainer.animate()
                              .translationY(0.0F);
    }

    /**
     * Only stores the query; a map that is already showing is not updated.
     */
    @SuppressWarnings("unused") @Subscribe public void getZipSubmited(ZipCodeSearchSubmited zipSubmited) {

        mCurrentZipCodeOnSearchBar = zipSubmited.getQuery();
    }

    @SuppressWarnings("unused") @Subscribe public void showViewButtonEvent(ShowChangeViewTheatersButton show) {

        showChangeViewButton();
    }

    @SuppressWarnings("unused") @Subscribe public void hideViewButtonEvent(HideChangeViewTheatersButton hide) {

        hideChangeViewButton();
    }
}
