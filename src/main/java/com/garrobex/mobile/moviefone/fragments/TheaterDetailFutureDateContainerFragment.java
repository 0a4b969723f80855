/*
 * Shows five date tabs for the days two to six days after today, above one child showtimes
 * fragment for the theater in the arguments. When the view is created, the child is added for two
 * days ahead under the tag future_date_fragment, and then the tab labels and click listeners are
 * set. A tab tap finds the child by that tag, asks it to reload for the tab's day, and moves the
 * white highlight from the tab in mTabSelected to the tapped one.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Theater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TheaterDetailFutureDateContainerFragment extends Fragment implements View.OnClickListener {
    private String mTheaterAddress;
    @InjectView(R.id.ll_date_container_1)
    LinearLayout mLLdateContainer1;
    @InjectView(R.id.ll_date_container_2)
    LinearLayout mLLdateContainer2;
    @InjectView(R.id.ll_date_container_3)
    LinearLayout mLLdateContainer3;
    @InjectView(R.id.ll_date_container_4)
    LinearLayout mLLdateContainer4;
    @InjectView(R.id.ll_date_container_5)
    LinearLayout mLLdateContainer5;
    /**
     * 1-based index of the lit tab, read by unSelectTab; values 1 to 5 map to mTvDate1 to
     * mTvDate5.
     */
    private int mTabSelected = 1;
    @InjectView(R.id.tv_date_1)
    TextView mTvDate1;
       @InjectView(R.id.tv_date_2)
    TextView mTvDate2;
    @InjectView(R.id.tv_date_3)
    TextView mTvDate3;
    @InjectView(R.id.tv_date_4)
    TextView mTvDate4;
    @InjectView(R.id.tv_date_5)
    TextView mTvDate5;
    private Theater mTheater;

    /**
     * Packs the theater and its address into the arguments bundle under the keys that onCreateView
     * and onViewCreated read back.
     */
    public static TheaterDetailFutureDateContainerFragment getInstance(Theater theater, String theaterAddress) {

        TheaterDetailFutureDateContainerFragment fragment = new TheaterDetailFutureDateContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable("theater", theater);
        args.putString("theateraddress", theaterAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTheater = getArguments().getParcelable("theater");
        View rootView = inflater.inflate(R.layout.fragment_theater_detail_future_date, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replace first removes whatever already sits in ll_more_date_container. The child starts
        // on getFutureDay(2), the day tab 1 stands for, which matches the initial mTabSelected of
        // 1.
        getChildFragmentManager().beginTransaction().replace(R.id.ll_more_date_container, TheaterDetailFutureFragment.getInstance(mTheater,
                getFutureDay(2), getArguments().getString("theateraddress")), "future_date_fragment")
                .commit();
        setTabsTitle();
        setListeners();
    }

    private void setListeners() {
        mLLdateContainer1.setOnClickListener(this);
        mLLdateContainer2.setOnClickListener(this);
        mLLdateContainer3.setOnClickListener(this);
        mLLdateContainer4.setOnClickListener(this);
        mLLdateContainer5.setOnClickListener(this);

    }

    /**
     * Label offsets run from two to six, so tab n shows the day n + 1 days from today, matching
     * the offsets onClick loads.
     */
    private void setTabsTitle() {
        mTvDate1.setText(getTitleDate(2));
        mTvDate2.setText(getTitleDate(3));
        mTvDate3.setText(getTitleDate(4));
        mTvDate4.setText(getTitleDate(5));
        mTvDate5.setText(getTitleDate(6));


    }

    /**
     * Runs for taps on the five tab layouts registered in setListeners; the view id picks both the
     * day offset and the tab index.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first tab shows the day after tomorrow, each next tab one day later
        switch (id) {
            case R.id.ll_date_container_1:
                showShowtimes(2);
                setSelectedTab(1);
                break;
            case R.id.ll_date_container_2:
                showShowtimes(3);
                setSelectedTab(2);
                break;
            case R.id.ll_date_container_3:
                showShowtimes(4);
                setSelectedTab(3);
                break;
            case R.id.ll_date_container_4:
                showShowtimes(5);
                setSelectedTab(4);
                break;
            case R.id.ll_date_container_5:
                showShowtimes(6);
                setSelectedTab(5);
                break;

            default:
                break;
        }

    }

    /**
     * Restores the default color on the tab stored in mTabSelected before lighting the new one, so
     * only one label is white. A value outside 1 to 5 leaves no tab lit but is still stored.
     */
    private void setSelectedTab(int date) {
        unSelectTab();
        switch (date) {
            case 1:
                mTvDate1.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                mTvDate2.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                mTvDate3.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                mTvDate4.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5:
                mTvDate5.setTextColor(getResources().getColor(R.color.white));
                break;


            default:
                break;
        }
        mTabSelected = date;

    }

    /**
     * Must read mTabSelected before setSelectedTab overwrites it; an index outside 1 to 5 changes
     * nothing.
     */
    private void unSelectTab() {
        switch (mTabSelected) {
            case 1:
                mTvDate1.setTextColor(getResources().getColor(R.color.tabstrip_text_color));
                break;
            case 2:
                mTvDate2.setTextColor(getResources().getColor(R.color.tabstrip_text_color));
                break;
            case 3:
                mTvDate3.setTextColor(getResources().getColor(R.color.tabstrip_text_color));
                break;
            case 4:
                mTvDate4.setTextColor(getResources().getColor(R.color.tabstrip_text_color));
                break;
            case 5:
                mTvDate5.setTextColor(getResources().getColor(R.color.tabstrip_text_color));
                break;


            default:
                break;
        }

    }

    /**
     * Nothing is loaded if the child cannot be found by its tag, for example while the commit from
     * onViewCreated is still pending, because commit runs asynchronously.
     */
    private void showShowtimes(int date) {
        TheaterDetailFutureFragment theaterDetailFutureFragment = (TheaterDetailFutureFragment) getChildFragmentManager()
                .findFragmentByTag("future_date_fragment");
        if (theaterDetailFutureFragment != null) {
            theaterDetailFutureFragment.loadMovies(mTheater.getId(), getFutureDay(date));
        }
    }

    /**
     * Adds the offset to the current day through Calendar, which rolls over month and year ends,
     * so an offset of 2 on the 30th of a 31-day month gives the 1st of the next month.
     */
    private Calendar getFutureDate(int day) {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DAY_OF_MONTH, day);
        return cal;
    }

    // Returns the date as year-month-day without zero padding
    private String getFutureDay(int day) {
        Calendar cal = getFutureDate(day);
        String s_day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from zero, hence the + 1: the fifth of March becomes year-3-5,
        // which is the string sent as the date of the showtimes request.
        String s_month = Integer.toString(cal.get(Calendar.MONTH) + 1);
        String s_year = Integer.toString(cal.get(Calendar.YEAR));
        return s_year + "-" + s_month + "-" + s_day;
    }

    /**
     * Builds a tab label from the short month name in the default locale and the day number,
     * joined by the line_break string resource; an offset landing on the fifth of March gives Mar,
     * then 5.
     */
    private String getTitleDate(int day) {
        Calendar cal = getFutureDate(day);
        java.util.Date date = new java.util.Date(cal.getTimeInMillis());
        SimpleDateFormat format = new SimpleDateFormat("MMM");
        String monthName = format.format(date);
        String day_num = Integer.toString((cal.get(Calendar.DAY_OF_MONTH)));
        return monthName + getString(R.string.line_break) + day_num;
    }
}
