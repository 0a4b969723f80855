/*
 * Shows one theater's details and its showtimes in a three-page pager with Today, Tomorrow and
 * Future tabs. getInstance puts the Theater in the argument bundle and onCreateView reads it back.
 * onViewCreated then fills the header texts, sets the first ticketing label and builds the pager
 * adapter, which hands the theater plus a derived address and name to each page. Tab taps change
 * the pager page and page changes restyle the tabs, so both stay in step. While resumed, the
 * fragment listens on the event bus for TicketAvailability events that overwrite the ticketing
 * label and icon.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.TicketAvailability;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

public class TheaterDetailFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView; onViewCreated and every pager page depend on it.
     */
    Theater mTheater;
    ShowTimesPagerAdapter mViewPagerAdapter;
    @InjectView(R.id.iv_item_theater_heart) ImageView mIvHeart;
    @InjectView(R.id.tv_item_theater_name) TextView mTvTheaterName;
    @InjectView(R.id.tv_item_theater_address) TextView mTvTheaterStreet;
    @InjectView(R.id.tv_item_theater_state_zip) TextView mTvTheaterAddress;
    @InjectView(R.id.tv_item_theater_distance) TextView mTvTheaterDistance;
    @InjectView(R.id.pager_movies_theater_detail) ViewPager mViewPager;
    @InjectView(R.id.rl_today_container) RelativeLayout mRlTodayContainerTab;
    @InjectView(R.id.rl_tomorrow_container) RelativeLayout mRlTomorrowContainerTab;
    @InjectView(R.id.rl_future_container) RelativeLayout mRlFutureContainerTab;
    @InjectView(R.id.rl_tab_indicator_today) RelativeLayout mRlTabIndicatorToday;
    @InjectView(R.id.rl_tab_indicator_tomorrow) RelativeLayout mRlTabIndicatorTomorrow;
    @InjectView(R.id.rl_tab_indicator_future) RelativeLayout mRlTabIndicatorFuture;
    @InjectView(R.id.tv_today) TextView mTvToday;
    @InjectView(R.id.tv_tomorrow) TextView mTvTomorrow;
    @InjectView(R.id.tv_future) TextView mTvFuture;
    @InjectView(R.id.tv_ticketing_online) TextView mTvTicketingOnline;
    @InjectView(R.id.iv_ticket)ImageView mIvTicket;
    /**
     * Street plus city, state and zip, built in onViewCreated and passed by the adapter to every
     * showtimes page.
     */
    private String mTheaterAddress;
    private String mTheaterName;

    /**
     * Android recreates fragments through this no-argument constructor, which is why the theater
     * travels in the argument bundle rather than a constructor parameter.
     */
    public TheaterDetailFragment() {
    }

    public static TheaterDetailFragment getInstance(Theater theater) {
        TheaterDetailFragment theaterDetailFragment = new TheaterDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("theater", theater);
        theaterDetailFragment.setArguments(bundle);
        return theaterDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is only filled when the fragment was built through getInstance, and the
        // "theater" key must match the one used there.
        mTheater = getArguments().getParcelable("theater");
        View rootView = inflater.inflate(R.layout.fragment_theater_detail, container, false);
        // Must come before any use of the view fields; until it runs they are null.
        ButterKnife.inject(this, rootView);
        /* Log a session m action*/
        Preferences prefs = new Preferences(getActivity());
        // Logs the SessionM visit action only when getmPoints returns true.
        if(prefs.getmPoints()){
            SessionM session = SessionM.getInstance();
            session.logAction("VisitTheaterDetails");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A zero width collapses the heart icon, so it takes no space in this header.
        mIvHeart.getLayoutParams().width = 0;
        String theaterStreet = mTheater.getAddress().getStreet();
        String theaterCity = mTheater.getAddress().getCity();
        String theaterState = mTheater.getAddress().getState();
        String theaterZip = mTheater.getAddress().getPostalCode();
        boolean ticketing = mTheater.getOnlineTicketing();
        // City "Austin", state "TX" and zip "78701" give "Austin, TX 78701".
        String theaterAddress = theaterCity + ", " + theaterState + " " + theaterZip;
        String theaterName = mTheater.getName();
        // Miles "3.14159" round to "3.1" before the miles string is appended; unparseable miles
        // leave only the miles string.
        String theaterDistance = getRoundedMiles(mTheater.getMiles()) + getString(R.string.miles);

        mTvTheaterName.setText(theaterName);
        mTvTheaterStreet.setText(theaterStreet);
        mTvTheaterAddress.setText(theaterAddress);
        mTvTheaterDistance.setText(theaterDistance);

        // Initial state from the theater itself; a later TicketAvailability event can replace it.
        if(ticketing){
            mTvTicketingOnline.setText(getString(R.string.buytickets));
        }else{
            mTvTicketingOnline.setText(getString(R.string.no_ticketing));
            mTvTicketingOnline.setTextColor(getResources().getColor(R.color.gray_address));
            mIvTicket.setVisibility(View.GONE);
        }

        // The child fragment manager is used because the showtimes pages live inside this
        // fragment.
        mViewPagerAdapter = new ShowTimesPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs never rebuilds
        // a page.
        mViewPager.setOffscreenPageLimit(3);

        // For example "100 Main St" and "Austin, TX 78701" give "100 Main St Austin, TX 78701".
        mTheaterAddress = theaterStreet + " " + theaterAddress;
        mTheaterName = theaterName;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for tab taps alike, since taps go through setCurrentItem.
                setTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so events only reach this fragment while it is
        // resumed and Otto never sees a double register or an unregister without a register.
        BusProvider.getInstance().register(this);

    }

    @Override
    public void onPause() {

        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    //Set ticketting availability
    @Subscribe
    public void setTicketAvailablityIcon(TicketAvailability mAvailability){

        // Each branch sets text, color and icon visibility, because an earlier event may have left
        // the opposite state.
        if (mAvailability.isTicketAvailable()) {
            mTvTicketingOnline.setText(getString(R.string.buytickets));
            mIvTicket.setVisibility(View.VISIBLE);
            mTvTicketingOnline.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTvTicketingOnline.setText(getString(R.string.no_ticketing));
            mTvTicketingOnline.setTextColor(getResources().getColor(R.color.gray_address));
            mIvTicket.setVisibility(View.GONE);
        }
    }


    private void setListeners() {
        // Tab order maps to pager positions 0, 1 and 2, matching the adapter's pages.
        mRlTodayContainerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });

        mRlTomorrowContainerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(1);
            }
        });

        mRlFutureContainerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(2);
            }
        });
    }

    /**
     * Exactly one indicator is visible and its label white while the others use toggle_text;
     * positions outside 0 to 2 change nothing.
     */
    private void setTabSelected(int position) {
        if (position == 0) {
            mRlTabIndicatorToday.setVisibility(View.VISIBLE);
            mRlTabIndicatorTomorrow.setVisibility(View.GONE);
            mRlTabIndicatorFuture.setVisibility(View.GONE);
            mTvToday.setTextColor(getResources().getColor(R.color.white));
            mTvTomorrow.setTextColor(getResources().getColor(R.color.toggle_text));
            mTvFuture.setTextColor(getResources().getColor(R.color.toggle_text));

        } else if (position == 1) {
            mRlTabIndicatorToday.setVisibility(View.GONE);
            mRlTabIndicatorTomorrow.setVisibility(View.VISIBLE);
            mRlTabIndicatorFuture.setVisibility(View.GONE);
            mTvToday.setTextColor(getResources().getColor(R.color.toggle_text));
            mTvTomorrow.setTextColor(getResources().getColor(R.color.white));
            mTvFuture.setTextColor(getResources().getColor(R.color.toggle_text));
        } else if (position == 2) {
            mRlTabIndicatorToday.setVisibility(View.GONE);
            mRlTabIndicatorTomorrow.setVisibility(View.GONE);
            mRlTabIndicatorFuture.setVisibility(View.VISIBLE);
            mTvToday.setTextColor(getResources().getColor(R.color.toggle_text));
            mTvTomorrow.setTextColor(getResources().getColor(R.color.toggle_text));
            mTvFuture.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Rounds to one decimal place with HALF_UP: "2.25" gives "2.3" and "2" gives "2.0", because
     * Double.toString always prints a decimal part. Null or unparseable input throws inside the
     * try, so the result stays the empty string.
     */
    private String getRoundedMiles(String milesString) {
        String milesRoundedString = "";
        try {
            Double milesDouble = Double.parseDouble(milesString);
            Double milesDoubleRounded = BigDecimal.valueOf(milesDouble).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            milesRoundedString = milesDoubleRounded.toString();
        } catch (Exception e) {
            // missing or unparseable distance leaves an empty string
        }

        return milesRoundedString;
    }

    /**
     * An inner class, so getItem reads the fragment's current mTheater, mTheaterAddress and
     * mTheaterName each time it builds a page.
     */
    public class ShowTimesPagerAdapter extends FragmentStatePagerAdapter {
        public ShowTimesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for positions outside 0 to 2, which getCount keeps the pager from
            // asking for.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Today and tomorrow use the same showtimes fragment with day offsets 0 and 1
                    // and their own tag strings, while position 2 takes only the theater and
                    // address.
                    fragment = TheaterDetailMoviesShowtimesFragment.getInstance(0, mTheater, mTheaterAddress, mTheaterName, "theaterDetailToday");
                    break;
                case 1:
                    fragment = TheaterDetailMoviesShowtimesFragment.getInstance(1, mTheater, mTheaterAddress, mTheaterName, "theaterDetaild1");
                    break;
                case 2:
                    fragment = TheaterDetailFutureDateContainerFragment.getInstance(mTheater, mTheaterAddress);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
