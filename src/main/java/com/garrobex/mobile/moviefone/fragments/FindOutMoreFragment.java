package com.garrobex.mobile.moviefone.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BeginScrolling;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

/**
 * Intro slide that scrolls a long picture of a movie page on a BeginScrolling event, to show
 * how much there is to find out about each movie.
 */
public class FindOutMoreFragment extends Fragment {

    private ScrollView mIntroScrollView;

    private TextView mIntroPageTitle;

    private int mScreenId;

    private boolean mScrollDone = false;

    /**
     * The screen id goes into the arguments and is read back in onCreateView, so instances must
     * come from here.
     */
    public static FindOutMoreFragment getInstance(int screenId) {
        FindOutMoreFragment fragment = new FindOutMoreFragment();
        Bundle args = new Bundle();
        args.putInt("screenid", screenId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.findoutmore_layout, container, false);
        mScreenId = getArguments().getInt("screenid");
        mIntroScrollView = (ScrollView) view.findViewById(R.id.intro_imageview);
        mIntroPageTitle = (TextView) view.findViewById(R.id.intro_page_title);
        // The screen id is stored as a tag on the scrolled picture under TAG_ONLINE_ID.
        mIntroScrollView.setTag(R.id.TAG_ONLINE_ID, mScreenId);
        return view;
    }

    @Subscribe
    public void beginScrolling(BeginScrolling beginScrolling) {
        // The picture scrolls down once, over 2 s; later events are ignored.
        if (!mScrollDone) {
            int distance = mIntroScrollView.getChildAt(0).getHeight() - mIntroScrollView.getHeight();
            ObjectAnimator scroller = ObjectAnimator.ofInt(mIntroScrollView, "scrollY", 0, Math.max(distance, 0));
            scroller.setDuration(2000);
            scroller.start();
            mScrollDone = true;
        }
    }
}
