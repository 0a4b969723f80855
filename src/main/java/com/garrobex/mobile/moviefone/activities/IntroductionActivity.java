/*
 * Runs on every start as the entry screen. It bumps a launch counter in shared preferences and, if
 * the intro is already marked complete, forwards straight to MainActivity; otherwise it shows a
 * four-page swipeable intro. The launch number decides two extras sent to MainActivity (location
 * dialog on launch 1, theater dialog on launch 3), computed the same way on all three exit paths.
 * The pager's transformer slides each page's image and title in. When a page settles, it posts a
 * bus event chosen by a tag on that page's image, and the activity is registered on the bus only
 * between onResume and onPause.
 */
package com.garrobex.mobile.moviefone.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BeginAnimating;
import com.garrobex.mobile.moviefone.eventbus.BeginScrolling;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.StartFlipping;
import com.garrobex.mobile.moviefone.fragments.DiscoverMoviesFragment;
import com.garrobex.mobile.moviefone.fragments.FindOutMoreFragment;
import com.garrobex.mobile.moviefone.fragments.Intro_WhenWhereFragment;
import com.garrobex.mobile.moviefone.fragments.IntroductionFragment;
import com.garrobex.mobile.moviefone.utils.Constants;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroductionActivity extends AppCompatActivity {

    /**
     * Must match the number of cases in IntroAdpater.getItem, since positions past the last case
     * get a null fragment.
     */
    private static final int NUM_PAGES = 4;
    private ViewPager mPager;
    private TextView mDone;
    private TextView mNext;
    private TextView mPrev;
    private TextView mSkip;
    private IntroAdpater mPagerAdapter;
    /**
     * One-based count of launches including this one, read by the click listeners to set the
     * dialog extras.
     */
    private int mLaunchNumber;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the window draws its own status bar background so the intro color
        // can be applied; the NewApi suppression covers setStatusBarColor.
        if(MoviefoneApplication.isLollipop()) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.intro_statusbar_background));
        }

        // The counter is written with commit, synchronously, before the branch, so launches that
        // go straight to MainActivity are counted too. Example: a stored 2 becomes 3,
        // mLaunchNumber is 3, and showtheaterdialog is sent as true.
        SharedPreferences prefs = getSharedPreferences("launchpref", 0);
        boolean intro_completed = prefs.getBoolean("introcompleted", false);
        int launchNumber = prefs.getInt(Constants.LAUNCH_NUMBER, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.LAUNCH_NUMBER, launchNumber + 1);
        editor.commit();
        mLaunchNumber = launchNumber + 1;
        // finish removes this screen so Back from MainActivity does not return to it, and on this
        // path no layout is inflated.
        if (intro_completed) {
            Intent intent = new Intent(this, MainActivity.class);
            if (mLaunchNumber == 1) {
                intent.putExtra("showlocationdialog", true);
            } else {
                intent.putExtra("showlocationdialog", false);
            }
            if (mLaunchNumber == 3) {
                intent.putExtra("showtheaterdialog", true);
            } else {
                intent.putExtra("showtheaterdialog", false);
            }
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.introduction_activity_new);
            mPager = (ViewPager) findViewById(R.id.intro_pager);
            mPagerAdapter = new IntroAdpater(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mSkip = (TextView) findViewById(R.id.intro_skip);
            // Skip leaves without the isfirstlaunch extra, while Done sets it to true.
            mSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
                    if (mLaunchNumber == 1) {
                        intent.putExtra("showlocationdialog", true);
                    } else {
                        intent.putExtra("showlocationdialog", false);
                    }
                    if (mLaunchNumber == 3) {
                        intent.putExtra("showtheaterdialog", true);
                    } else {
                        intent.putExtra("showtheaterdialog", false);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slideinnewactivity, R.anim.slideoutexistingactivity);
                    finish();
                }
            });
            // reverseDrawingOrder false keeps pages drawn in their normal order.
            mPager.setPageTransformer(false, new SlideInPageTransformer());
            mDone = (TextView) findViewById(R.id.done_pager);
            // setViewPager attaches the indicator to the pager, and setSnap makes the highlighted
            // circle jump on page selection rather than follow the drag.
            CirclePageIndicator indicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
            indicator.setViewPager(mPager);
            indicator.setSnap(true);
            mDone.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
                            intent.putExtra("isfirstlaunch", true);
                            if (mLaunchNumber == 1) {
                                intent.putExtra("showlocationdialog", true);
                            } else {
                                intent.putExtra("showlocationdialog", false);
                            }
                            if (mLaunchNumber == 3) {
                                intent.putExtra("showtheaterdialog", true);
                            } else {
                                intent.putExtra("showtheaterdialog", false);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.slideinnewactivity, R.anim.slideoutexistingactivity);
                            finish();
                        }
                    });
            // The listener goes on the indicator, which receives the pager's page events once
            // attached and passes them on. Position 3 is the last page (NUM_PAGES - 1), the only
            // one that shows Done in place of Skip.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 3) {
                        mSkip.setVisibility(View.INVISIBLE);
                        mDone.setVisibility(View.VISIBLE);
                    } else {
                        mDone.setVisibility(View.INVISIBLE);
                        mSkip.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Builds a new fragment on demand and gives each its own position as argument.
     * FragmentStatePagerAdapter destroys fragments that leave the retained range and keeps only
     * their saved state, so getItem may be called again for the same position.
     */
    private class IntroAdpater extends FragmentStatePagerAdapter {

        public IntroAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = IntroductionFragment.getInstance(position);
                    break;

                case 1:
                    fragment = DiscoverMoviesFragment.getInstance(position);
                    break;

                case 2:
                    fragment = FindOutMoreFragment.getInstance(position);
                    break;

                case 3:
                    fragment = Intro_WhenWhereFragment.getInstance(position);
                    break;

                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause and registering after super.onResume limits bus
        // delivery to this activity to the resumed period.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * position is the page's offset from the current page in page widths: 0 is centered, 1 is one
     * page to the right, and negative values are to the left. Each page must contain
     * intro_imageview and intro_page_title views.
     */
    private class SlideInPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int height = view.getHeight();
            int width = view.getWidth();
            View mImageView = view.findViewById(R.id.intro_imageview);
            TextView mIntoPageTitle = (TextView) view.findViewById(R.id.intro_page_title);
            if (position < 0) {
                // Pages to the left are left untouched.
            } else if (position < 0.4) {
                int imageX = -175, imageY = -200;
                // Image Y is 5 × height × position − 200, clamped to at least 0, and image X is
                // −875 × position. Example with height 1000 at position 0.1: Y = 500 − 200 = 300
                // and X = −87.5. At position 0, Y would be −200 and is clamped to 0, so a settled
                // page shows the image at its layout place.
                float dist = (float) ((height / 0.2) * position + imageY);
                float distX = (float) ((imageX / 0.2) * position);
                if (dist <= 0) {
                    dist = 0;
                }
                mImageView.setTranslationX(distX);
                mImageView.setTranslationY(dist);
                mIntoPageTitle.setTranslationX((width) * position);
            } else if (position < 1) {
                mImageView.setTranslationY(height);
                mIntoPageTitle.setTranslationX((width) * position);
            }
     /* Once the page settles at position 0,
      * start the animation of the image for its screen.
      */
            if (position == 0) {
                // Requires the image view to carry an Integer tag under this key. Tags 1, 2 and 3
                // each post a different event, and other values post nothing.
                int screenId = (Integer) mImageView.getTag(R.id.TAG_ONLINE_ID);
                if (screenId == 2) {
                    BusProvider.getInstance().post((new BeginScrolling()));
                } else if (screenId == 1) {
                    BusProvider.getInstance().post((new BeginAnimating()));
                } else if (screenId == 3) {
                    BusProvider.getInstance().post((new StartFlipping()));
                }
            }


        }

    }
}
