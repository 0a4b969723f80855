/*
 * Shows the rewards card and, when it is tapped, records that the user opened it and launches the
 * SessionM portal. onCreateView reads the stored click status so a card tapped before comes up
 * already collapsed, and openmPoints applies the same collapse at once and persists the flag. Bus
 * registration is tied to the resumed state through onResume and onPause.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ViewMoreMPointsClicked;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.SessionM;

public class InTheatersMobileRewardsFragment extends Fragment{

    private LinearLayout mMPointsContainer;
    private LinearLayout mLearnMoremPoints;
    private LinearLayout mMainContainer;
    private TextView mMPointsLinkView;
    private RelativeLayout mMPointsStepsContainer;
    public static InTheatersMobileRewardsFragment getInstance(){
        return new InTheatersMobileRewardsFragment();
    }

    @Override
    public void onPause(){
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_in_theaters_mobile_rewards, container, false);

        mMPointsContainer =  (LinearLayout) view.findViewById(R.id.mpointscontainer);
        mMainContainer =    (LinearLayout) view.findViewById(R.id.mainmpointscontainer);
        mMPointsStepsContainer = (RelativeLayout) view.findViewById(R.id.mpointscard_steps_container);
        mLearnMoremPoints =  (LinearLayout)view.findViewById(R.id.learnmorempoints);

        mMPointsLinkView= (TextView) view.findViewById(R.id.see_more_from_home_mpoints);

        // Same two view changes as openmPoints, so the card looks identical whether it was tapped
        // in this session or an earlier one.
        if(new Preferences(getActivity()).getmPointsClickStatus()){
            mMPointsStepsContainer.setVisibility(View.GONE);
            mMPointsLinkView.setText(getString(R.string.view_my_mpoints_rewards));

        }

        // The whole main container is the tap target, not only the link text.
        mMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openmPoints();

                }
        });


        return view;



    }

    private void openmPoints() {
        // Posted before the views change and the portal opens, so bus subscribers learn of the
        // tap.
        BusProvider.getInstance().post(new ViewMoreMPointsClicked());
        mMPointsStepsContainer.setVisibility(View.GONE);
        mMPointsLinkView.setText(getString(R.string.view_my_mpoints_rewards));
        // Persisted so later instances hide the steps panel in onCreateView.
        new Preferences(getActivity()).setmPointsClickStatus(true);
        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
    }

}
