/*
 * Intro page showing two images in a ViewAnimator that flips once when a StartFlipping bus event
 * arrives. The screen id from the arguments is stored as a tag on both images. The fragment
 * listens to the bus only between onResume and onPause, so events posted while it is paused are
 * not received. After the flip the two images swap ids, so the image now in front carries
 * intro_imageview.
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
import android.widget.ViewAnimator;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.StartFlipping;
import com.garrobex.mobile.moviefone.flip.AnimationFactory;
import com.squareup.otto.Subscribe;

/**
 * Intro screen containing a flip view.
 */
public class Intro_WhenWhereFragment extends Fragment
{

    /**
     * Ensures at most one flip per instance; it is not saved across recreation.
     */
    private boolean mFlipDone = false;

    private ImageView mImageViewOne, mImageViewTwo;

    private LinearLayout mIntroLayout;

    private TextView mIntroPageTitle;

    private int mScreenId;

    private ViewAnimator mViewFlipper;

    /**
     * The "screenid" key must match the one read back in onCreateView.
     */
    public static Intro_WhenWhereFragment getInstance(int teaserId)
    {
        Intro_WhenWhereFragment fragment = new Intro_WhenWhereFragment();
        Bundle args = new Bundle();
        args.putInt("screenid", teaserId);
        fragment.setArguments(args);
        return fragment;
    }

    /* Unregisters register bus */
    @Override
    public void onPause()
    {
        // Unregisters before super.onPause, the reverse of the order in onResume.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A local variable, separate from the mIntroLayout field.
        View mIntroLayout = inflater.inflate(R.layout.introwhen_where_layout, container, false);
        // Arguments must have been set through getInstance, or getArguments returns null and this
        // throws.
        mScreenId = getArguments().getInt("screenid");
        mIntroPageTitle = (TextView) mIntroLayout.findViewById(R.id.intro_page_title);
        mViewFlipper = (ViewAnimator) mIntroLayout.findViewById(R.id.intro_viewflipper);
        mImageViewOne = (ImageView) mIntroLayout.findViewById(R.id.imageView1);
        mImageViewTwo = (ImageView) mIntroLayout.findViewById(R.id.imageView2);
        // Before any flip, the first image carries intro_imageview and the second carries
        // intro_imageview_flipped.
        mImageViewOne.setId(R.id.intro_imageview);
        mImageViewTwo.setId(R.id.intro_imageview_flipped);

        // Both images carry the screen id under the same tag key, whichever one is shown.
        mImageViewOne.setTag(R.id.TAG_ONLINE_ID, mScreenId);
        mImageViewTwo.setTag(R.id.TAG_ONLINE_ID, mScreenId);

        return mIntroLayout;
    }

    @Subscribe
    public void startFlip(StartFlipping startFlipping)
    {
        // A second StartFlipping event does nothing once the flip is done.
        if (!mFlipDone)
        {
            AnimationFactory.flipTransition(mViewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
            mFlipDone = true;
            // Swaps the ids so they follow the image that is now visible.
            mImageViewTwo.setId(R.id.intro_imageview);
            mImageViewOne.setId(R.id.intro_imageview_flipped);
        }

    }
}
