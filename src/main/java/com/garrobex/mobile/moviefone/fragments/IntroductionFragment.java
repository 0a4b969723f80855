/*
 * Intro page that inflates its layout and tags the intro image with the screen index passed
 * through getInstance. The index travels in the fragment's arguments, so it survives the fragment
 * being recreated.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;

public class IntroductionFragment extends Fragment {

    private ImageView mIntroImageView;

    private TextView mIntoPageTitle;

    private int mScreenId;

    /**
     * The "screenid" key must match the one read in onCreateView.
     */
    public static IntroductionFragment getInstance(int teaserId) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putInt("screenid", teaserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View mIntroLayout = inflater.inflate(R.layout.introduction_fragment_new, container, false);
        // Throws if the fragment was not created through getInstance, since getArguments would be
        // null.
        mScreenId = getArguments().getInt("screenid");
        mIntroImageView = (ImageView) mIntroLayout.findViewById(R.id.intro_imageview);
        mIntoPageTitle = (TextView) mIntroLayout.findViewById(R.id.intro_page_title);

        // Each of cases 0 to 4 sets the same tag. Any other id leaves the image untagged, so a
        // sixth screen needs a new case.
        switch (mScreenId) {
            case 0:
                mIntroImageView.setTag(R.id.TAG_ONLINE_ID, mScreenId);
                break;

            case 1:

                mIntroImageView.setTag(R.id.TAG_ONLINE_ID, mScreenId);
                break;

            case 2:
                mIntroImageView.setTag(R.id.TAG_ONLINE_ID, mScreenId);
                break;

            case 3:
                mIntroImageView.setTag(R.id.TAG_ONLINE_ID, mScreenId);
                break;

            case 4:
                mIntroImageView.setTag(R.id.TAG_ONLINE_ID, mScreenId);
                break;

        }
        return mIntroLayout;
    }
}
