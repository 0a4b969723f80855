/*
 * Plays a looping intro slideshow that is started by a BeginAnimating bus event. Each slide fades
 * in the heading and "see more" text together over 500 ms, then fades the six posters in one after
 * another at 300 ms each, and 500 ms after the last poster it advances mViewNumber and calls
 * launchNextView. That method resets every alpha to 0, swaps the text and poster images, and calls
 * startAnimations again. Slide 1 is whatever the layout holds, slide 2 is coming soon and slide 3
 * is top box office, after which the chain stops. Events reach the fragment only between onResume
 * and onPause.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BeginAnimating;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

public class DiscoverMoviesFragment extends Fragment {

    /**
     * The six poster views fade in one after another; launchNextView casts every one of them to
     * ImageView, so ids iv1 to iv6 must be ImageViews in the layout.
     */
    private View mPoster1;
    private View mPoster2;
    private View mPoster3;
    private View mPoster4;
    private View mPoster5;
    private View mPoster6;

    private TextView mIntroPageTitle;
    private TextView mIntroPageHeading;
    private TextView mIntroPageSeeMore;


    private LinearLayout mIntroLayout;

    /**
     * Slide counter, starting at slide 1. It is incremented after each poster sequence ends, so it
     * runs 2, 3, 4 and so on; only 2 and 3 restart the animations, and from 4 onward
     * launchNextView does nothing.
     */
    private int mViewNumber = 1;

    /**
     * Read from the arguments in onCreateView and stored only as a tag on the intro layout.
     */
    private int mScreenId;

    /**
     * Passes screenId through the argument bundle under "screenid", the key onCreateView reads, so
     * the value is kept when the system recreates the fragment.
     */
    public static DiscoverMoviesFragment getInstance(int screenId){
        DiscoverMoviesFragment discoverMoviesFragment = new DiscoverMoviesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("screenid",screenId);
        discoverMoviesFragment.setArguments(bundle);
        return discoverMoviesFragment;
    }

    /**
     * Unregistering before super.onPause pairs with the registration in onResume, so bus events
     * only reach the fragment while it is resumed; keep the two calls balanced.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discovermovies_layout,
                container, false);
        // getArguments is null unless the fragment was built through getInstance, so creating it
        // any other way fails here.
        mScreenId = getArguments().getInt("screenid");

        mIntroLayout = (LinearLayout)view.findViewById(R.id.intro_imageview);
        mIntroPageTitle = (TextView)view.findViewById(R.id.intro_page_title);
        mIntroPageHeading = (TextView)view.findViewById(R.id.intro_page_heading);
        mIntroPageSeeMore = (TextView)view.findViewById(R.id.intro_page_see_more);

        // setTag with a key needs an id resource as the key, which R.id.TAG_ONLINE_ID provides.
        mIntroLayout.setTag(R.id.TAG_ONLINE_ID,mScreenId);
        mPoster1 = (View)view.findViewById(R.id.iv1);
        mPoster2 = (ImageView)view.findViewById(R.id.iv2);
        mPoster3 = (ImageView)view.findViewById(R.id.iv3);
        mPoster4 = (ImageView)view.findViewById(R.id.iv4);
        mPoster5 = (ImageView)view.findViewById(R.id.iv5);
        mPoster6 = (ImageView) view.findViewById(R.id.iv6);

        // Everything that startAnimations fades starts fully transparent. The title is not hidden
        // here, so it stays visible from the start.
        mIntroPageSeeMore.setAlpha(0.f);
        mIntroPageHeading.setAlpha(0.f);
        mPoster1.setAlpha(0.f);
        mPoster2.setAlpha(0.f);
        mPoster3.setAlpha(0.f);
        mPoster4.setAlpha(0.f);
        mPoster5.setAlpha(0.f);
        mPoster6.setAlpha(0.f);

        return view;
    }

    /**
     * Called by Otto for each BeginAnimating posted while the fragment is registered; this is the
     * only external trigger for the slideshow.
     */
    @Subscribe
    public void beginAnimating(BeginAnimating beginAnimating){
        startAnimations();
    }

    /**
     * Each single-value ofFloat animates from the view's current alpha up to 1, which is why
     * callers first set alpha to 0. Per slide the timing is 500 ms for the text, then 6 × 300 =
     * 1800 ms for the posters, then a 500 ms delay, about 2.8 s in all.
     */
    public void startAnimations(){
        ObjectAnimator mIntroPageSeeMoreAnimator = ObjectAnimator.ofFloat(mIntroPageSeeMore,"alpha",1.0f);
        ObjectAnimator mIntroPageHeadingAnimator = ObjectAnimator.ofFloat(mIntroPageHeading,"alpha",1.0f);

        ObjectAnimator mPoster1Animator = ObjectAnimator.ofFloat(mPoster1,"alpha",1.0f);
        ObjectAnimator mPoster2Animator = ObjectAnimator.ofFloat(mPoster2,"alpha",1.0f);
        ObjectAnimator mPoster3Animator = ObjectAnimator.ofFloat(mPoster3,"alpha",1.0f);
        ObjectAnimator mPoster4Animator = ObjectAnimator.ofFloat(mPoster4,"alpha",1.0f);
        ObjectAnimator mPoster5Animator = ObjectAnimator.ofFloat(mPoster5,"alpha",1.0f);
        ObjectAnimator mPoster6Animator = ObjectAnimator.ofFloat(mPoster6,"alpha",1.0f);

        mPoster1Animator.setDuration(300);
        mPoster2Animator.setDuration(300);
        mPoster3Animator.setDuration(300);
        mPoster4Animator.setDuration(300);
        mPoster5Animator.setDuration(300);
        mPoster6Animator.setDuration(300);

        AnimatorSet introAnimator = new AnimatorSet();
        introAnimator.playTogether(mIntroPageHeadingAnimator,mIntroPageSeeMoreAnimator);
        // The set's duration of 500 ms overrides the durations of both child animators, which set
        // none of their own.
        introAnimator.setDuration(500);

        // Declared final so that introAnimator's listener can capture it and start it.
        final AnimatorSet posterAnimator = new AnimatorSet();
        posterAnimator.playSequentially(mPoster1Animator,mPoster2Animator,mPoster3Animator,mPoster4Animator,mPoster5Animator,mPoster6Animator);


        introAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the posters after the text; onAnimationEnd also fires when the set is
                // cancelled, so the posters would start in that case too.
                posterAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        posterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // A Handler built with no argument uses the current thread's looper; animator
                    // callbacks run on the UI thread, so the delayed runnable also runs there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Worked example: after the first slide the counter goes 1 → 2 and
                            // coming soon is shown; next it goes 2 → 3 for top box office; then 3
                            // → 4 reaches the default case and the loop ends.
                            mViewNumber = mViewNumber + 1;
                            launchNextView(mViewNumber);
                        }
                    }, 500);
                }catch (Exception ex){

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        introAnimator.start();

    }

    /**
     * Each case hides everything before changing text and images so that the new content fades in
     * rather than appearing at once. getString needs the fragment to be attached; an exception
     * from it or from the casts is caught, and the slide does not advance.
     */
    public void launchNextView(int viewNumber){

        switch (viewNumber){

        case 2:
            try {
                mIntroPageSeeMore.setAlpha(0.f);
                mIntroPageHeading.setAlpha(0.f);
                mPoster1.setAlpha(0.f);
                mPoster2.setAlpha(0.f);
                mPoster3.setAlpha(0.f);
                mPoster4.setAlpha(0.f);
                mPoster5.setAlpha(0.f);
                mPoster6.setAlpha(0.f);

                mIntroPageHeading.setText(getString(R.string.coming_soon));
                mIntroPageSeeMore.setText(getString(R.string.see_more_comingsoon));
                ((ImageView) mPoster1).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_cs_01);
                ((ImageView) mPoster2).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_cs_02);
                ((ImageView) mPoster3).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_cs_03);
                ((ImageView) mPoster4).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_cs_04);
                ((ImageView) mPoster5).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_cs_05);
                ((ImageView) mPoster6).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_cs_06);
                // Restarting the animations here, rather than in the caller, is what keeps the
                // chain going from one slide to the next.
                startAnimations();
            }catch (Exception e)
            {

            }

            break;
        case 3:
            try {
                mIntroPageSeeMore.setAlpha(0.f);
                mIntroPageHeading.setAlpha(0.f);
                mPoster1.setAlpha(0.f);
                mPoster2.setAlpha(0.f);
                mPoster3.setAlpha(0.f);
                mPoster4.setAlpha(0.f);
                mPoster5.setAlpha(0.f);
                mPoster6.setAlpha(0.f);

                mIntroPageHeading.setText(getString(R.string.top_box_office));
                mIntroPageSeeMore.setText(getString(R.string.see_more_topboxoffice));
                ((ImageView) mPoster1).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_tb_01);
                ((ImageView) mPoster2).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_tb_02);
                ((ImageView) mPoster3).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_tb_03);
                ((ImageView) mPoster4).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_tb_04);
                ((ImageView) mPoster5).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_tb_05);
                ((ImageView) mPoster6).setImageResource(R.drawable.mf_android_phone_introslide2_thumb_tb_06);
                // Last slide that restarts the sequence; the next increment falls through to the
                // default case.
                startAnimations();
            }catch (Exception e)
            {

            }
            break;
        default:
            break;
        }
    }
}
