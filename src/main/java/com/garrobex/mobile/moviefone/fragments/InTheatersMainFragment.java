/*
 * Builds the In Theaters screen by placing seven card fragments into fixed containers of its
 * layout through the child fragment manager, and shows or hides the rewards card from a stored
 * preference. The container field is filled in onCreateView and then read by onResume and by the
 * MPointsToggled subscriber. Bus registration runs from onResume to onPause, so toggle events
 * reach it only while it is resumed.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MPointsToggled;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.squareup.otto.Subscribe;

public class InTheatersMainFragment extends Fragment {

    @InjectView(R.id.rl_mobile_rewards_container)
    public RelativeLayout mMpointsContainter;

    public static InTheatersMainFragment getInstance(){
        return new InTheatersMainFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
         View v = inflater.inflate(R.layout.fragment_in_theaters, container, false);
        // Filled by a direct lookup, so onResume and hidemPoints can use it without this class
        // calling ButterKnife.inject.
        mMpointsContainter=(RelativeLayout)v.findViewById(R.id.rl_mobile_rewards_container);
        return v;
    }

    @Override
    public void onViewCreated (View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Cards load only once the view exists, because each replace targets a container id inside
        // the inflated layout.
        loadCards();
    }

    private void loadCards() {

        // Each call commits its own transaction; the three grid cards differ only in the integer
        // passed to getInstance and share one tag.
        setFragmentCard(R.id.rl_in_theaters_container, InTheatersGridFragment.getInstance(1), "tag_in_theaters_grid_fragment");
        setFragmentCard(R.id.rl_coming_soon_container, InTheatersGridFragment.getInstance(2), "tag_in_theaters_grid_fragment");
        setFragmentCard(R.id.rl_top_box_container, InTheatersGridFragment.getInstance(0), "tag_in_theaters_grid_fragment");
        setFragmentCard(R.id.rl_my_theaters_container, InTheatersMyTheaterFragment.getInstance(), "in_theaters_my_theaters_fragment");
        setFragmentCard(R.id.rl_theaters_near_me_container, InTheatersNearMeFragment.getInstance(), "in_theaters_near_me_fragment");
        setFragmentCard(R.id.rl_playing_near_container, InTheatersPlayingNearFragment.getInstance(), "in_theaters_play_near_fragment");
        // The rewards card goes into the same container whose visibility onResume and hidemPoints
        // toggle, so hiding that container hides the whole card.
        setFragmentCard(R.id.rl_mobile_rewards_container, InTheatersMobileRewardsFragment.getInstance(), "mobile_rewards_fragment");
    }

    private void setFragmentCard(int view, Fragment fragment, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace removes any fragment already added to that container, so a second call for the
        // same container swaps the fragment instead of stacking another.
        fragmentTransaction.replace(view, fragment, tag).commit();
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

        // Reapplied on every resume because the preference may have changed while another screen
        // was showing.
        if(new Preferences(getActivity()).getmPoints()){
        mMpointsContainter.setVisibility(View.VISIBLE);
        }
        else{
            mMpointsContainter.setVisibility(View.GONE);

        }


    }


    @Subscribe
    public void hidemPoints(MPointsToggled event){
        // The event's contents are ignored; the stored flag is re-read so the visibility matches
        // the preference at that moment.
        if(new Preferences(getActivity()).getmPoints()){
            mMpointsContainter.setVisibility(View.VISIBLE);
        }
        else{
            mMpointsContainter.setVisibility(View.GONE);

        }


    }

}
