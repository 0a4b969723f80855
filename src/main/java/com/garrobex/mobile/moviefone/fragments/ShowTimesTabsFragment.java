/*
 * Builds a showtimes day picker for one movie: a row of Today, Tomorrow and Future tabs, plus five
 * date sub-tabs that appear only under Future. Each tab's click listener works out a yyyyMMdd
 * date. It then swaps into the child container a ShowTimesSelectedTabFragment built from that
 * date, the movie id, name, URL, coordinates and a label string for that tab. onCreateView reads
 * the arguments, labels the sub-tabs and attaches every listener, and onActivityCreated then
 * clicks a default tab. For a movie not yet released, Today and Tomorrow are disabled and sub-tab
 * dates count from the parsed release date instead of from today.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Showtimes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Views and argument values are kept in fields because the anonymous click listeners created in
 * onCreateView read them later, when a tab is clicked.
 */
public class ShowTimesTabsFragment extends MoviefoneBaseFragment {
    private RadioButton mTodayTab, mTomoTab, mFutureTab;
    private RadioButton mSubtabOne, mSubtabTwo, mSubtabThree, mSubtabFour, mSubtabFive;
    private FrameLayout mShowtimesFragmentContainer;
    private LinearLayout mTabContainer, mSubtabContainer;
    private Showtimes mShowtimes;
    private String mMovieName;
    private String mMovieId;
    private Double mLati;
    private Double mLong;
    private String mMovieUrl;
    private Typeface mTabBarFont,mSubTabBarFont;
    /**
     * Set only when the movie is not released. The listeners read it only on that branch, so it
     * can stay null for released movies.
     */
    private Calendar mMovieReleaseDate;
    private boolean mIsMovieReleased;

    /**
     * Stores no movieurl, release flag or release date. onCreateView therefore treats the movie as
     * released, and its URL comes back null from the bundle.
     */
    public static ShowTimesTabsFragment getInstance(String movie_id, String movie_name, Double lati, Double lonng) {

        ShowTimesTabsFragment fragInst = new ShowTimesTabsFragment();
        Bundle b = new Bundle();
        b.putString("movie_id", movie_id);
        b.putString("movie_name", movie_name);
        b.putDouble("lat", lati);
        b.putDouble("lon", lonng);
        fragInst.setArguments(b);
        return fragInst;

    }
    /**
     * Copies only the seven known keys into a fresh bundle, filling absent ones with defaults: 1.0
     * for each coordinate, true for the release flag, and empty strings for the URL and release
     * date. Any other key in args is dropped.
     */
    public static ShowTimesTabsFragment getInstance(Bundle args) {
        String movie_id = args.getString("movie_id");
        String movie_name = args.getString("movie_name");
        Double lati = args.getDouble("lat",1.0);
        Double lonng = args.getDouble("lon",1.0);
        boolean movieReleased = args.getBoolean("ismoviereleased",true);
        String movReleaseDate = args.getString("releasedate","");
        String movUrl = args.getString("movieurl","");
        ShowTimesTabsFragment fragInst = new ShowTimesTabsFragment();
        Bundle b = new Bundle();
        b.putString("movie_id", movie_id);
        b.putString("movie_name", movie_name);
        b.putDouble("lat", lati);
        b.putDouble("lon", lonng);
        b.putString("movieurl",movUrl);
        b.putBoolean("ismoviereleased",movieReleased);
        b.putString("releasedate",movReleaseDate);
        fragInst.setArguments(b);
        return fragInst;
    }

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v=inflater.inflate(R.layout.showtimestabsfragmentlayout,container,false);

    // Both fonts are loaded from the assets each time the view is created: the medium face for the
    // three main tabs and the book face for the five sub-tabs.
    mTabBarFont= Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_lt_65_medium.ttf");
    mSubTabBarFont=Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_lt_45_book.ttf");
    mTodayTab= (RadioButton) v.findViewById(R.id.todaytab);
    mTomoTab= (RadioButton) v.findViewById(R.id.tomotab);
    mFutureTab= (RadioButton) v.findViewById(R.id.futuretab);
    mSubtabOne= (RadioButton) v.findViewById(R.id.subtabone);
    mSubtabTwo= (RadioButton) v.findViewById(R.id.subtabtwo);
    mSubtabThree= (RadioButton) v.findViewById(R.id.subtabthree);
    mSubtabFour= (RadioButton) v.findViewById(R.id.subtabfour);
    mSubtabFive= (RadioButton) v.findViewById(R.id.subtabfive);
    mTabContainer= (LinearLayout) v.findViewById(R.id.showtimestabcontainer);
    mSubtabContainer=(LinearLayout) v.findViewById(R.id.showtimestabsubcontainer);

    mTodayTab.setTypeface(mTabBarFont);
    mTomoTab.setTypeface(mTabBarFont);
    mFutureTab.setTypeface(mTabBarFont);
    mSubtabOne.setTypeface(mSubTabBarFont);
    mSubtabTwo.setTypeface(mSubTabBarFont);
    mSubtabThree.setTypeface(mSubTabBarFont);
    mSubtabFour.setTypeface(mSubTabBarFont);
    mSubtabFive.setTypeface(mSubTabBarFont);

    // Sub-tabs stay hidden until the Future tab is clicked, and Today and Tomorrow hide them
    // again.
    mSubtabContainer.setVisibility(View.GONE);
    mMovieId=getArguments().getString("movie_id");
    mMovieName=getArguments().getString("movie_name");
    mMovieUrl=getArguments().getString("movieurl");
    mLati=getArguments().getDouble("lat");
    mLong=getArguments().getDouble("lon");
    mIsMovieReleased=getArguments().getBoolean("ismoviereleased",true);
    String movReleaseDateString=getArguments().getString("releasedate");
    // An unreleased movie has no showtimes today or tomorrow, so only Future stays clickable and
    // the release date becomes the anchor for every sub-tab date.
    if(!mIsMovieReleased){
        mTomoTab.setEnabled(false);
        mTodayTab.setEnabled(false);
        mMovieReleaseDate=convertToCalendar(movReleaseDateString);
    }
    mFutureTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSubtabContainer.setVisibility(View.VISIBLE);
            // Revealing the sub-tabs alone loads nothing, so the first sub-tab is clicked to fill
            // the container with the first future day.
            mSubtabOne.performClick();
        }
    });
    mTomoTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSubtabContainer.setVisibility(View.GONE);
            // The yyyyMMdd string passed on is built from the device's default calendar and time
            // zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            // Adding to DAY_OF_YEAR rolls over month and year ends, so tomorrow after the last day
            // of December lands on the first of January.
            cal.add(Calendar.DAY_OF_YEAR,1);
            String date=dateFormat.format(cal.getTime());
            // replace swaps out whatever day fragment was shown, so the container holds one day's
            // showtimes at a time.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.showtimes_movie_container
                            ,ShowTimesSelectedTabFragment.getInstance(date, mMovieId, mMovieName,
                                    mMovieUrl,"movieDetailShowtimesd1",mLati,mLong))
                    .commit();
        }
    });

    mTodayTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSubtabContainer.setVisibility(View.GONE);
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            String date=dateFormat.format(cal.getTime());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.showtimes_movie_container
                            ,ShowTimesSelectedTabFragment.getInstance(date, mMovieId, mMovieName,
                                    mMovieUrl,"movieDetailShowtimesToday",mLati,mLong))
                    .commit();
        }
    });

    mShowtimesFragmentContainer=(FrameLayout)v.findViewById(R.id.showtimes_movie_container);
    // Worked example: for a released movie cal starts at today+1, and the loop adds a day before
    // each label, so the sub-tabs read today+2 through today+6. For an unreleased movie it starts
    // the day before release, so they read the release day through release+4. These offsets must
    // stay in step with the ones in the five sub-tab listeners below.
    Calendar cal = Calendar.getInstance();
    if(mIsMovieReleased){
        cal.add(Calendar.DAY_OF_YEAR,1);
    }else{
        cal.setTime(mMovieReleaseDate.getTime());
        cal.add(Calendar.DAY_OF_YEAR,-1);
    }
    ArrayList<TextView> subTabList=new ArrayList<>();
    subTabList.add(mSubtabOne);
    subTabList.add(mSubtabTwo);
    subTabList.add(mSubtabThree);
    subTabList.add(mSubtabFour);
    subTabList.add(mSubtabFive);
    for (TextView tab:subTabList) {
        cal.add(Calendar.DAY_OF_YEAR,1);
        // The pattern puts the short month name over the day number, giving each sub-tab a
        // two-line label.
        tab.setText(new SimpleDateFormat("MMM\ndd").format(cal.getTime()));
    }

    // Sub-tab listeners one to five use offsets 2 to 6 from today for a released movie, and 0 to 4
    // from the release date otherwise, matching the labels set above.
    mSubtabOne.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Calendar cal = Calendar.getInstance();
            if(mIsMovieReleased){
                cal.add(Calendar.DAY_OF_YEAR,2);
                //this will exclude today and tomorrow
            }else{
                // setTime copies the release instant into this fresh calendar, so the stored
                // release calendar is never shifted by the offsets.
                cal.setTime(mMovieReleaseDate.getTime());
            }

                String date=dateFormat.format(cal.getTime());
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.showtimes_movie_container
                                ,ShowTimesSelectedTabFragment.getInstance(date, mMovieId, mMovieName,
                                        mMovieUrl,"movieDetailShowtimesd2",mLati,mLong))
                        .commit();
        }
    });

    // Second sub-tab: today+3 for a released movie, or the day after release.
    mSubtabTwo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            if(mIsMovieReleased){
                cal.add(Calendar.DAY_OF_YEAR,3);//this will exclude today, tmr and the day after
            }else{
                cal.setTime(mMovieReleaseDate.getTime());
                cal.add(Calendar.DAY_OF_YEAR,1);
            }
                String date=dateFormat.format(cal.getTime());
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.showtimes_movie_container
                                ,ShowTimesSelectedTabFragment.getInstance(date, mMovieId, mMovieName,
                                        mMovieUrl,"movieDetailShowtimesd3",mLati,mLong))
                        .commit();

        }
    });

    // Third sub-tab: today+4, or release+2.
    mSubtabThree.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            if(mIsMovieReleased){
                cal.add(Calendar.DAY_OF_YEAR,4);
            }else{
                cal.setTime(mMovieReleaseDate.getTime());
                cal.add(Calendar.DAY_OF_YEAR,2);
            }

                String date=dateFormat.format(cal.getTime());
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.showtimes_movie_container
                                ,ShowTimesSelectedTabFragment.getInstance(date,
                                        mMovieId, mMovieName,mMovieUrl,"movieDetailShowtimesd4",mLati,mLong))
                        .commit();


        }
    });
    // Fourth sub-tab: today+5, or release+3.
    mSubtabFour.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            if(mIsMovieReleased) {
                cal.add(Calendar.DAY_OF_YEAR, 5);
            }else{
                cal.setTime(mMovieReleaseDate.getTime());
                cal.add(Calendar.DAY_OF_YEAR,3);
            }
                String date=dateFormat.format(cal.getTime());
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.showtimes_movie_container
                                ,ShowTimesSelectedTabFragment.getInstance(date, mMovieId, mMovieName,
                                        mMovieUrl,"movieDetailShowtimesd5",mLati,mLong))
                        .commit();


        }
    });

    // Fifth and last sub-tab: today+6, or release+4.
    mSubtabFive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            if(mIsMovieReleased) {
                cal.add(Calendar.DAY_OF_YEAR, 6);
            }else{
                cal.setTime(mMovieReleaseDate.getTime());
                cal.add(Calendar.DAY_OF_YEAR,4);
            }
                String date=dateFormat.format(cal.getTime());
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.showtimes_movie_container
                                ,ShowTimesSelectedTabFragment.getInstance(date, mMovieId, mMovieName,
                                        mMovieUrl,"movieDetailShowtimesd6",mLati,mLong))
                        .commit();


        }
    });

    return v;
}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so every listener is attached and the click both checks the radio
    // button and loads its day. A released movie opens on Today, and an unreleased one opens on
    // Future, which in turn selects its first sub-tab.
    if(mIsMovieReleased) {
            mTodayTab.performClick();
    }else{
        mFutureTab.performClick();
    }

}
/**
 * Parses a month/day/two-digit-year string into a calendar in the default time zone. It returns
 * null when parsing fails, which includes the empty string that getInstance(Bundle) stores when no
 * release date was given.
 */
private Calendar convertToCalendar(String date){
    Calendar cal=null;
    // SimpleDateFormat places a two-digit year within the century that starts 80 years before the
    // formatter was created.
    SimpleDateFormat sdfSource = new SimpleDateFormat("MM/dd/yy");
    Date date1;

    try {
        date1 = sdfSource.parse(date);
        cal=Calendar.getInstance();
        cal.setTime(date1);
    } catch (ParseException e) {
        // unparseable release date yields no calendar
       return null;
    }
    return cal;

}
}
