/*
 * Hosts a ViewPager with three tabs (now playing, coming soon and top box office), each holding a
 * MoviePagerGridFragment built by the inner adapter. onCreateView styles the tab strip, tries to
 * stop the pager from keeping neighbouring pages alive, and opens the tab chosen by the type_card
 * argument. While resumed, the fragment listens for GridSelected events and stores the chosen
 * layout in the adapter, so tabs created later start in that layout.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.GridSelected;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;

public class MoviePagerFragment extends Fragment {

    /**
     * Category code from the type_card argument; it stays 0 when arguments are absent, which opens
     * the top box office tab.
     */
    private int mType;
    private PagerTabStrip mPagerTabStrip;
    private Typeface mSelectedTabTypeface;
    private MoviePagerAdapter mGridAdapter;

    public static MoviePagerFragment newInstance(Bundle args) {
        MoviePagerFragment movieGridFragment = new MoviePagerFragment();
        movieGridFragment.setArguments(args);
        return movieGridFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.moviepager, container, false);
        // A null arguments bundle throws here and is ignored, leaving mType at 0.
        try {
            mType = getArguments().getInt("type_card");
        } catch (Exception e) {

        }
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        mPagerTabStrip = (PagerTabStrip) v.findViewById(R.id.pager_tab_strip);

        mPagerTabStrip.setTabIndicatorColor(getActivity().getResources().getColor(R.color.tabstrip_indicatorcolor));
        mPagerTabStrip.setDrawFullUnderline(false);

        mSelectedTabTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_lt_45_book.ttf");

        // ViewPager raises any offscreen limit below 1 to its DEFAULT_OFFSCREEN_PAGES constant, so
        // the constant is overwritten by reflection before setOffscreenPageLimit(0). If the write
        // fails, the exception is printed and the pager keeps its default.
        try {
            Field f = ViewPager.class.getDeclaredField("DEFAULT_OFFSCREEN_PAGES");
            f.setAccessible(true);
            f.setInt(pager, 0);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        pager.setOffscreenPageLimit(0);
        // The child fragment manager makes this fragment, not the activity, own the page
        // fragments.
        mGridAdapter = new MoviePagerAdapter(getChildFragmentManager());
        pager.setAdapter(mGridAdapter);

        mPagerTabStrip.setTextColor(getResources().getColor(R.color.white));
        mPagerTabStrip.setNonPrimaryAlpha(0.5f);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_lt_45_book.ttf");

        // Applies the font to every TextView child the strip holds at this point in creation.
        for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {
            View nextChild = mPagerTabStrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(typeface);
            }
        }
        // Maps the category code to the page that holds it, matching getItem: 2 opens page 1, 1
        // opens page 0, and anything else, including 0, opens page 2.
        if (mType == 2) {
            pager.setCurrentItem(1);
        } else if (mType == 1) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(2);
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Only records the mode for pages that getItem creates afterwards; pages already built are not
     * touched here.
     */
    @Subscribe
    public void onGridSelected(GridSelected gridSelected) {
        boolean gridSelect = gridSelected.isGridSelected();
        mGridAdapter.setGrid(gridSelect);
    }

    /**
     * FragmentStatePagerAdapter may destroy page fragments and call getItem again, so isGrid
     * decides the layout each recreated page starts with.
     */
    public class MoviePagerAdapter extends FragmentStatePagerAdapter {

        private boolean isGrid = true;

        public MoviePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment someFragment = null;

            // Page order differs from code order: page 0 gets code 1, page 1 gets code 2, and page
            // 2 gets code 0. Positions outside 0 to 2 return null, though getCount keeps positions
            // below 3.
            switch (position) {
                case 0:
                    someFragment = MoviePagerGridFragment.getInstance(1, isGrid);
                    break;

                case 1:
                    someFragment = MoviePagerGridFragment.getInstance(2, isGrid);
                    break;
                case 2:
                    someFragment = MoviePagerGridFragment.getInstance(0, isGrid);
                    break;
            }

            return someFragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Titles follow the same page order as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence sequence = null;

            switch (position) {
                case 0:
                    sequence = getString(R.string.now_playing);
                    break;
                case 1:
                    sequence = getString(R.string.coming_soon);
                    break;
                case 2:
                    sequence = getString(R.string.top_box_office);
                    break;
            }

            return sequence;
        }

        public boolean isGrid() {
            return isGrid;
        }

        public void setGrid(boolean isGrid) {
            this.isGrid = isGrid;
        }
    }
}
