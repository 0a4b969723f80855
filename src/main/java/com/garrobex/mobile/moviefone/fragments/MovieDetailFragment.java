/*
 * Shows one movie's detail screen: a poster backdrop, a title bar that slides and shrinks into the
 * toolbar as the user scrolls, six child fragments for runtime, showtimes, cast, synopsis, trailer
 * and critics, and news, trailer and share actions. newInstance copies launch extras into
 * arguments, and onCreate and onCreateView read them back. When the screen opens from a thumbnail,
 * a pre-draw measurement drives a zoom from the thumbnail's screen rectangle to full size, and
 * only then are the children and ads loaded; otherwise the children load in onActivityCreated.
 * Otto bus events, received only between onResume and onPause, hide empty inset placeholders,
 * reveal the trailer button, fade views and start the reverse zoom on back. onScrollChanged uses
 * heights captured by one-shot pre-draw listeners and treats a zero title-holder height as not yet
 * measured.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.activities.SettingsActivity;
import com.garrobex.mobile.moviefone.activities.TheatersActivity;
import com.garrobex.mobile.moviefone.activities.VideoPlayerActivity;
import com.garrobex.mobile.moviefone.eventbus.AnimationFinished;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.CastInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.CriticInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.FadeOutViews;
import com.garrobex.mobile.moviefone.eventbus.LoadAds;
import com.garrobex.mobile.moviefone.eventbus.MovieDetailBackPressed;
import com.garrobex.mobile.moviefone.eventbus.MoviePosterClicked;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.SeeMoreClicked;
import com.garrobex.mobile.moviefone.eventbus.ShareClickedFromMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.ShowtimeInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.StartPlayingTrailerfromPoster;
import com.garrobex.mobile.moviefone.eventbus.SynopsisInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.TrailerInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.TrailerObjectFromMovieImage;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the details of a movie
 */
@SuppressWarnings("ALL")
public class MovieDetailFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Argument keys for the thumbnail's on-screen rectangle, in the pixel units the enter
     * animation compares against, and for its list position. newInstance copies them from the
     * launching extras into the fragment arguments.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String LEFT = "left";
    public static final String TOP = "top";
    public static final String POSITION = "position";

    /**
     * Argument keys for the launch-mode flags and the source-screen code. MOVIE_OBJ holds the
     * Parcelable Movie that every section of the screen reads.
     */
    public static final String FROM_THUMBNAIL = "fromthumbnail";
    private static final String FROM_HOME = "fromhome";
    public static final String FROM_SCREEN = "fromscreen";
    private static final String MOVIE_OBJ = "movie";

    /**
     * Scroll container whose callbacks, delivered to this fragment, drive the title and toolbar
     * motion in onScrollChanged.
     */
    public ObservableScrollView listView;
    public Toolbar mToolBar;
    private TextView mMovieTitleTextView;
    private Typeface mAvenirBlack;
    private Typeface mAvenirBook;
    private int baseColor;
    public RelativeLayout mMovieDetailContainer;
    public RelativeLayout mMovieDataContainer;
    private LinearLayout mGradientContainer;
    private FrameLayout mMovieRuntimePlaceHolder;
    private FrameLayout mMovieShowTimePlaceHolder;
    private FrameLayout mMovieCastPlaceHolder;
    private FrameLayout mMovieCriticPlaceHolder;
    private FrameLayout mMovieTrailerPlaceHolder;
    private FrameLayout mMovieSynopsisPlaceHolder;
    private LinearLayout mSeeMoviewNews;
    private FrameLayout mMovieScrollEnabler;
    private ImageView mPlayTrailerButton;
    public RelativeLayout mMovieTitleHolder;
    private ImageView mMovieBackground;
    private ImageView mShareButton;
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Pixel heights captured once by pre-draw listeners in onCreateView. They stay 0 until the
     * first draw, and onScrollChanged checks mMovieTitleHolderHeight for 0 to tell whether
     * measurement has happened.
     */
    private int mMovieTitleHolderHeight;
    private int mMovieTitleLineHeight;
    private int mMovieTitleTextViewHeight;
    /**
     * Theme actionBarSize in pixels, read in onCreateView and used as the toolbar height in the
     * scroll math.
     */
    private int mToolBarHeight;
    private int scrollMultiplier = 1;
    private String mMovieTitle;
    /**
     * Package of the default SMS app, refreshed on each onResume and matched against chooser
     * targets in getShareIntent.
     */
    private String mSMSPackageName;
    private Movie movie;

    private View mGradientBackground;
    /**
     * Source-screen code and list position from the arguments. The code is passed to the runtime
     * info child, and both values are posted in MoviePosterClicked when the enter animation ends.
     */
    private int mFromscreenForAnalytics;
    private int mPosition;

    /**
     * Thumbnail-to-full-size scale factors and screen offsets, computed in the background's
     * pre-draw listener. The enter animation starts from them and the exit animation returns to
     * them.
     */
    private float mWidthScale;
    private int mWidth;
    private float mHeightScale;
    private int mHeight;
    private int mLeft;
    private int mLeftDelta;
    private int mTopDelta;
    private int mTop;
    /**
     * Selects between the zoom transition with deferred child loading (true) and immediate child
     * loading with a plain finish on back (false).
     */
    private boolean mFromThumbnail;
    private boolean mFromHome;
    /**
     * Set when the view is created and cleared only at the end of the enter animation. While it is
     * set, onResume does not post LoadAds.
     */
    private boolean isOnCreateCalled;
    /**
     * Length in milliseconds of each enter-animation phase before the sAnimatorScale multiplier is
     * applied. With the default scale of 1, the two sequential phases take 1000 ms in total.
     */
    private static final int ANIM_DURATION = 500;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();
    /**
     * Static, non-final duration multiplier shared by every instance. It is read when the enter
     * animation starts.
     */
    static float sAnimatorScale = 1;

    /**
     * Empty public constructor, because the framework re-creates fragments reflectively. Arguments
     * are supplied through newInstance.
     */
    public MovieDetailFragment() {

    }

    /**
     * Copies only the listed keys from the launch extras into a fresh Bundle, so any other extras
     * are dropped. Absent ints become 0 and absent booleans become false, following Bundle
     * defaults.
     */
    public static MovieDetailFragment newInstance(Bundle extras) {

        MovieDetailFragment mMovieDetailFragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        Movie movie = extras.getParcelable(MOVIE_OBJ);
        args.putParcelable(MOVIE_OBJ, movie);
        args.putInt(TOP, extras.getInt(TOP));
        args.putInt(LEFT, extras.getInt(LEFT));
        args.putInt(HEIGHT, extras.getInt(HEIGHT));
        args.putInt(WIDTH, extras.getInt(WIDTH));
        args.putInt(FROM_SCREEN, extras.getInt(FROM_SCREEN));
        args.putInt(POSITION, extras.getInt(POSITION));
        args.putBoolean(FROM_THUMBNAIL, extras.getBoolean(FROM_THUMBNAIL));
        args.putBoolean(FROM_HOME, extras.getBoolean(FROM_HOME));
        mMovieDetailFragment.setArguments(args);
        return mMovieDetailFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The movie is read in onCreate, so it is set before onCreateView and before any bus
        // handler can run, because registration happens only in onResume.
        movie = getArguments().getParcelable(MOVIE_OBJ);
        mFromHome = getArguments().getBoolean(FROM_HOME);
    }

    /**
     * Bus handler that hides the detail container, toolbar and title holder with INVISIBLE. They
     * keep their layout space and measured sizes.
     */
    @Subscribe
    public void fadeOutViews(FadeOutViews f){
        mMovieDetailContainer.setVisibility(View.INVISIBLE);
        mToolBar.setVisibility(View.INVISIBLE);
        mMovieTitleHolder.setVisibility(View.INVISIBLE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the framework adds the returned view to the container.
        final View v = inflater.inflate(R.layout.moviedetail, container, false);

        // Geometry and flags are re-read on each view creation. They feed the background pre-draw
        // listener and, indirectly, loadFragments.
        mLeft = getArguments().getInt(LEFT);
        mTop = getArguments().getInt(TOP);
        mWidth = getArguments().getInt(WIDTH);
        mHeight = getArguments().getInt(HEIGHT);
        mFromscreenForAnalytics = getArguments().getInt(FROM_SCREEN);
        mPosition = getArguments().getInt(POSITION);
        mFromThumbnail = getArguments().getBoolean(FROM_THUMBNAIL);
        isOnCreateCalled = true;

        mMovieRuntimePlaceHolder = (FrameLayout) v.findViewById(R.id.movieruntimeinfo_fragment_placeholder);
        mPlayTrailerButton = (ImageView) v.findViewById(R.id.playtrailerbutton);
        mMovieDetailContainer = (RelativeLayout) v.findViewById(R.id.moviedetailcontainer);
        mMovieDataContainer = (RelativeLayout) v.findViewById(R.id.moviedatacontainer);
        mGradientContainer = (LinearLayout) v.findViewById(R.id.moviegradientcontainer);
        mMovieShowTimePlaceHolder = (FrameLayout) v.findViewById(R.id.movieshowtime_fragment_placeholder);
        mMovieTrailerPlaceHolder = (FrameLayout) v.findViewById(R.id.movietrailer_fragment_placeholder);
        mMovieSynopsisPlaceHolder = (FrameLayout) v.findViewById(R.id.moviesynopsis_fragment_placeholder);
        mMovieCastPlaceHolder = (FrameLayout) v.findViewById(R.id.moviecast_fragment_placeholder);
        mMovieCriticPlaceHolder = (FrameLayout) v.findViewById(R.id.moviecritic_fragment_placeholder);
        mMovieScrollEnabler = (FrameLayout) v.findViewById(R.id.scrollenabler);
        mSeeMoviewNews = (LinearLayout) v.findViewById(R.id.see_movie_news);



        // Both typefaces are loaded from assets on each view creation and swapped in
        // onScrollChanged as the title shrinks.
        mAvenirBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_lt_95_black.ttf");
        mAvenirBook = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_lt_45_book.ttf");

        //Apply Gradient for the container
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                // The gradient runs from the bottom edge (y = height) to the top (y = 0). It goes
                // from solid black at the bottom through lighter blacks at 40%, 50% and 60% of the
                // height to transparent at the top. The factory is called on resize, so the
                // gradient always spans the container's current height.
                LinearGradient linearGradient = new LinearGradient(0, height, 0, 0,
                        new int[]{
                                Color.BLACK, 0x4D000000, 0x1A000000, 0x0D000000, Color.TRANSPARENT
                        },
                        new float[]{
                                0, 0.4f, 0.5f, 0.6f, 1
                        },
                        Shader.TileMode.REPEAT);
                return linearGradient;

            }
        };

        // A PaintDrawable with a RectShape gives the ShaderFactory a shape to size the gradient
        // against.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        mGradientContainer.setBackgroundDrawable(p);

        // Posts SeeMoreClicked, logs a points action when the points preference is on, then opens
        // the movie's news page with a VIEW intent whose URL is a fixed base plus the movie's news
        // path.
        mSeeMoviewNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BusProvider.getInstance().post(new SeeMoreClicked());
                Preferences pref = new Preferences(getActivity());
                if(pref.getmPoints() == true){
                    SessionM.getInstance().logAction("readNews");
                }
                String baseUrl = "http://www.movies.example";
                String newsUrl = baseUrl + movie.getUrls().getNews();
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(newsUrl));
                startActivity(i);

            }
        });


        // Toolbar with a back navigation icon
        mToolBar = (Toolbar) v.findViewById(R.id.the_toolbar);
        mToolBar.setNavigationIcon(R.drawable.mf_android_phone_toolbar_back_icon);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, the same path the hardware back key
                // takes.
                getActivity().onBackPressed();
            }
        });
        // Reads the theme's actionBarSize in pixels, falling back to 0 if the attribute is absent.
        // The TypedArray is recycled right after, as the API requires.
        final TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        mToolBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        mMovieTitleHolder = (RelativeLayout) v.findViewById(R.id.movietitleholder);
        mMovieTitleTextView = (TextView) v.findViewById(R.id.moviedetail_movietitle);
        mMovieTitle = movie.getTitle();
        mMovieTitleTextView.setText(movie.getTitle());
        // The dimension comes back in pixels, and dividing by density yields the dp figure, which
        // is then applied as sp. onScrollChanged restores this same size when the scroll returns
        // above the slide threshold.
        mMovieTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,getResources().getDimension(R.dimen.movietitletextsize)/getResources().getDisplayMetrics().density);
        baseColor =  getResources().getColor(R.color.toolbar_background);
        // The toolbar starts fully transparent over the poster, and onScrollChanged raises its
        // alpha as the user scrolls.
        mToolBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, baseColor));


        mToolBar.inflateMenu(R.menu.menu_non_home);


        mShareButton = (ImageView) v.findViewById(R.id.moviedetail_share);
        // Logs a points action when that preference is on, then builds and starts the share
        // chooser.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences pref = new Preferences(getActivity());
                if(pref.getmPoints() == true){
                    SessionM.getInstance().logAction("ShareMovie");
                }
                getShareIntent();
            }
        });


        // Returns true for every item, so every menu click counts as handled even when no case
        // matches.
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_my_location:
                        startMyLocationActivity();
                        break;
                    case R.id.action_my_theaters:
                        startMyTheaterActivity();
                        break;
                    case R.id.action_m_points:
                        // Opens the portal screen provided by the points library.
                        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);

                        break;

                    case R.id.action_settings:
                        Intent nextIntent = new Intent(getActivity(), SettingsActivity.class);
                        // Settings is started with NEW_TASK, like My Location and unlike Theaters.
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(nextIntent);
                        break;
                }
                return true;
            }
        });

        listView = (ObservableScrollView) v.findViewById(R.id.scrollfragment);
        listView.setScrollViewCallbacks(this);
        // Starts empty so that an exception while reading the poster URL falls through to the
        // placeholder image below.
        String url = "";
        try {
            url = movie.getImages().getMovieposter();
        } catch (Exception e){

        }
        mMovieBackground = (ImageView) v.findViewById(R.id.moviedetailbackground);

        if (!url.isEmpty()) {
            // Glide is bound to the application context, so the request follows the app lifecycle
            // rather than this fragment's. The poster is fit-centered at a 500x758 override and
            // set on the view manually in the SimpleTarget.
            Glide.with(getActivity().getApplicationContext())
                    .load(url)
                    .fitCenter()
                    .override(500, 758)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(final GlideDrawable resource,
                                                    final GlideAnimation<? super GlideDrawable> glideAnimation) {

                            // This drawable is what getUriFromImageView later tries to read as a
                            // GlideBitmapDrawable when sharing.
                            mMovieBackground.setImageDrawable(resource);
                        }
                    });
        } else {
            // With the placeholder resource, the drawable is not a Glide drawable, so
            // getUriFromImageView yields null and the image share carries no stream.
            mMovieBackground.setImageResource(R.drawable.mf_android_phone_boxofficemovie_placeholder_grid);

        }

        ViewTreeObserver movieContainerViewTreeObserver = mMovieDataContainer.getViewTreeObserver();
        movieContainerViewTreeObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mMovieDataContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });


        // The data container starts invisible, and loadFragments fades it in on whichever launch
        // path calls it.
        mMovieDataContainer.setAlpha(0);
        if (mFromThumbnail) {
            // Screen position and size are only valid after layout, so they are taken in a
            // one-shot pre-draw listener that removes itself before measuring.
            ViewTreeObserver vto = mMovieBackground.getViewTreeObserver();
        vto.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mMovieBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                        int[] screenLocation = new int[2];
                        mMovieBackground.getLocationOnScreen(screenLocation);
                        // Example: a 200x300 thumbnail at (40, 500) over a 1080x1600 background
                        // laid out at (0, 0) gives deltas of 40 and 500 and scales of about 0.185
                        // and 0.1875.
                        mLeftDelta = mLeft - screenLocation[0];
                        mTopDelta = mTop - screenLocation[1];
                        // Scale factors to make the large version the same size as the thumbnail
                        mWidthScale = (float) mWidth / mMovieBackground.getWidth();
                        mHeightScale = (float) mHeight / mMovieBackground.getHeight();

                        // Runs before this first frame is drawn, so the poster never appears at
                        // full size before shrinking onto the thumbnail.
                        runEnterAnimation();
                        // Returning true lets the frame draw with the transform just applied.
                        return true;
                    }
                });

        }

        ViewTreeObserver vtoMovieTitleHolder = mMovieTitleHolder.getViewTreeObserver();
        vtoMovieTitleHolder.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mMovieTitleHolder.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The height stays 0 until this runs, and onScrollChanged uses that 0 to
                        // skip the sideways slide and the toolbar tint.
                        mMovieTitleHolderHeight = mMovieTitleHolder.getHeight();

                        return true;
                    }
                });
        if(mFromThumbnail) {
            // Hidden here and faded back to 1 by the second phase of runEnterAnimation.
            mMovieTitleHolder.setAlpha(0);
            mPlayTrailerButton.setAlpha(0);
        }

        ViewTreeObserver vtoMovieTitleTextView = mMovieTitleTextView.getViewTreeObserver();
        vtoMovieTitleTextView.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mMovieTitleTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Captured once, so later changes to the title's case or size in
                        // onScrollChanged do not update these values.
                        mMovieTitleTextViewHeight = mMovieTitleTextView.getHeight();
                        mMovieTitleLineHeight = mMovieTitleTextView.getLineHeight();
                        return true;
                    }
                });

        return v;
    }

    /**
     * Opens the location screen with NEW_TASK set on the intent.
     */
    private void startMyLocationActivity() {
        Intent nextIntent = new Intent(getActivity(), MyLocationActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(nextIntent);
    }

    private void startMyTheaterActivity() {
        Intent nextIntent = new Intent(getActivity(), TheatersActivity.class);
        startActivity(nextIntent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a thumbnail there is no enter animation, so the children load now. With one,
        // loading waits for the animation's end listener.
        if (!mFromThumbnail) {
            loadFragments();
        }
    }

    /**
     * Adds the six section fragments to their placeholders in one child transaction, then fades
     * the data container from 0 to 1 over 500 ms. Each launch path calls it once; a second call
     * would add another set of children.
     */
    public void loadFragments() {

        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            fm.beginTransaction();
            MovieRuntimeInfoFragment movieRuntimeInfoFragment = MovieRuntimeInfoFragment.getInstance(movie, mFromscreenForAnalytics);
            ft.add(R.id.movieruntimeinfo_fragment_placeholder, movieRuntimeInfoFragment);

            MovieShowTimeInsetFragment movieShowTimeInsetFragment = MovieShowTimeInsetFragment.getInstance(movie);
            ft.add(R.id.movieshowtime_fragment_placeholder, movieShowTimeInsetFragment);

            MovieCastInsetFragment movieCastInsetFragment = MovieCastInsetFragment.getInstance(movie.getId());
            ft.add(R.id.moviecast_fragment_placeholder, movieCastInsetFragment);

            MovieSynopsisInsetFragment movieSynopsisInsetFragment = MovieSynopsisInsetFragment.getInstance(movie);
            ft.add(R.id.moviesynopsis_fragment_placeholder, movieSynopsisInsetFragment);

            MovieTrailerFragment movieTrailerFragment = MovieTrailerFragment.getInstance(movie.getId(), movie.getTitle());
            ft.add(R.id.movietrailer_fragment_placeholder, movieTrailerFragment);

            MovieCriticInsetFragment movieCriticInsetFragment = MovieCriticInsetFragment.getInstance(movie.getId());
            ft.add(R.id.moviecritic_fragment_placeholder, movieCriticInsetFragment);

            // commit is asynchronous, so the fade-in below starts without waiting for the children
            // to attach.
            ft.commit();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mMovieDataContainer, "alpha", 1.0f);
            alpha.setDuration(500);
            alpha.start();
        } catch (Exception e){

        }
    }

    /**
     * Each empty-inset handler hides that section's placeholder and the scroll enabler. The
     * enabler stays gone after the first such event.
     */
    @Subscribe
    public void receiveShowtimeInsetEmpty(ShowtimeInsetEmpty insetEmpty) {
        mMovieScrollEnabler.setVisibility(View.GONE);
        mMovieShowTimePlaceHolder.setVisibility(View.GONE);
    }

    @Subscribe
    public void receiveCastInsetEmpty(CastInsetEmpty insetEmpty) {
        mMovieScrollEnabler.setVisibility(View.GONE);
        mMovieCastPlaceHolder.setVisibility(View.GONE);
    }

    @Subscribe
    public void receiveTrailerInsetEmpty(TrailerInsetEmpty insetEmpty) {
        mMovieScrollEnabler.setVisibility(View.GONE);
        mMovieTrailerPlaceHolder.setVisibility(View.GONE);
    }

    @Subscribe
    public void receiveSynopsisInsetEmpty(SynopsisInsetEmpty insetEmpty) {
        mMovieScrollEnabler.setVisibility(View.GONE);
        mMovieSynopsisPlaceHolder.setVisibility(View.GONE);
    }

    @Subscribe
    public void receiveCriticInsetEmpty(CriticInsetEmpty insetEmpty) {
        mMovieScrollEnabler.setVisibility(View.GONE);
        mMovieCriticPlaceHolder.setVisibility(View.GONE);
    }

    /**
     * Shows the cast, critic, trailer and showtime placeholders again. The synopsis placeholder
     * and the scroll enabler keep whatever visibility they have.
     */
    @Subscribe
    public void reloadFragmentOnNetworkConnection(ReloadDataInMovieDetail reloadFragment) {
        mMovieCastPlaceHolder.setVisibility(View.VISIBLE);
        mMovieCriticPlaceHolder.setVisibility(View.VISIBLE);
        mMovieTrailerPlaceHolder.setVisibility(View.VISIBLE);
        mMovieShowTimePlaceHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the play button and replaces its click listener, so the trailer from the most recent
     * event is the one played.
     */
    @Subscribe
    public void receiveTrailerUrl(final TrailerObjectFromMovieImage trailerObjectFromMovieImage){
        mPlayTrailerButton.setVisibility(View.VISIBLE);
        mPlayTrailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String trailerUrl = trailerObjectFromMovieImage.getMovieTrailerUrl();

                // Connectivity is checked at click time, not when the event arrives.
                boolean isConnected = ((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected();
                if (isConnected) {

                    // A null or empty URL makes the click do nothing, without any message.
                    if (trailerUrl != null && !trailerUrl.isEmpty()) {
                        // Otto delivers synchronously, so subscribers handle
                        // StartPlayingTrailerfromPoster before the player activity is started.
                        BusProvider.getInstance().post(new StartPlayingTrailerfromPoster());
                        Intent nextIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                        nextIntent.putExtra("movie_name", movie.getTitle());
                        nextIntent.putExtra("video_url", trailerUrl);
                        getActivity().startActivity(nextIntent);
                    }

                } else {
                    Toast.makeText(getActivity(), "Please make sure that you are connected to internet", Toast.LENGTH_LONG).show();
                }
            }


        });

    }

   /**
    * Runs two phases in sequence, each lasting the scaled duration. First the background zooms
    * from the thumbnail rectangle to its laid-out place, then the title holder and play button
    * fade in. The scale and delta fields must already be set, which the pre-draw listener does
    * just before calling this method.
    */
   public void runEnterAnimation() {

        // The toolbar and share button stay hidden until the zoom phase ends.
        mToolBar.setVisibility(View.INVISIBLE);
        mShareButton.setVisibility(View.INVISIBLE);

        final long duration = (long) (ANIM_DURATION * sAnimatorScale);

        // The pivot is at the top-left corner, so scaling keeps the view's origin fixed and the
        // translation alone places it on the thumbnail's corner.
        mMovieBackground.setPivotX(0);
        mMovieBackground.setPivotY(0);

        // The starting transform matches the thumbnail, and each animator below returns its
        // property to identity: scale 1, translation 0.
        mMovieBackground.setScaleX(mWidthScale);
        mMovieBackground.setScaleY(mHeightScale);
        mMovieBackground.setTranslationX(mLeftDelta);
        mMovieBackground.setTranslationY(mTopDelta);


        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mMovieBackground, "scaleX", 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mMovieBackground, "scaleY", 1);
        ObjectAnimator translateXAnimatormovieBackground = ObjectAnimator.ofFloat(mMovieBackground, "translationX", 0);
        ObjectAnimator translateYAnimatormovieBackground = ObjectAnimator.ofFloat(mMovieBackground, "translationY", 0);
        AnimatorSet animatorSetMoviebackground = new AnimatorSet();
        animatorSetMoviebackground.playTogether(scaleXAnimator, scaleYAnimator, translateXAnimatormovieBackground, translateYAnimatormovieBackground);
        animatorSetMoviebackground.setInterpolator(sDecelerator);
        animatorSetMoviebackground.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view renders through a hardware layer while the zoom runs and is switched to
                // a software layer when the zoom ends.
                mMovieBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMovieBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mToolBar.setVisibility(View.VISIBLE);
                mShareButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSetMoviebackground.setDuration(duration);
        ObjectAnimator alphaAnimatortitleHolder = ObjectAnimator.ofFloat(mMovieTitleHolder, "alpha", 1);
        ObjectAnimator alphaPlayTrailerAnimator = ObjectAnimator.ofFloat(mPlayTrailerButton, "alpha", 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimatortitleHolder, alphaPlayTrailerAnimator);
        animatorSet.setInterpolator(sAccelerator);
        animatorSet.setDuration(duration);

        AnimatorSet finalAnimator = new AnimatorSet();
        // With playSequentially, the fade phase waits for the zoom to finish.
        finalAnimator.playSequentially(animatorSetMoviebackground, animatorSet);


        finalAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Children, ads and MoviePosterClicked are held back until the whole entry
                // sequence completes, so the sections are added only after the transition.
                loadFragments();
                loadAds();
                // Cleared here so that later onResume calls post LoadAds themselves.
                isOnCreateCalled = false;

                BusProvider.getInstance().post(new MoviePosterClicked(mFromscreenForAnalytics, mPosition));

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        finalAnimator.start();
    }

    /**
     * Posts AnimationFinished(true) before LoadAds. runExitAnimation posts
     * AnimationFinished(false) when the reverse transition starts.
     */
    private void loadAds() {
       BusProvider.getInstance().post(new AnimationFinished(true));
       BusProvider.getInstance().post(new LoadAds());
    }

    /**
     * Reverses the enter transition. First the title holder, data container and play button fade
     * to 0 together, then the background scales and translates back to the thumbnail geometry
     * saved on entry. endAction runs on the UI thread after the whole sequence ends.
     */
    private void runExitAnimation(final Runnable endAction) {
        BusProvider.getInstance().post(new AnimationFinished(false));
        mToolBar.setVisibility(View.INVISIBLE);
        mShareButton.setVisibility(View.INVISIBLE);

        final long l = (long) (ANIM_DURATION * sAnimatorScale);

        ObjectAnimator alphaPlayTrailerAnimator = ObjectAnimator.ofFloat(mPlayTrailerButton, "alpha", 0);
        ObjectAnimator alphaAnimatortitleHolder = ObjectAnimator.ofFloat(mMovieTitleHolder, "alpha", 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mMovieDataContainer, "alpha", 0);
        ObjectAnimator topHolder = ObjectAnimator.ofFloat(mMovieTitleHolder, "alpha", 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimatortitleHolder, alphaAnimator, alphaPlayTrailerAnimator);
        animatorSet.setInterpolator(sAccelerator);

        // The targets are the values measured on entry, so the poster lands where the thumbnail
        // was at launch time.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mMovieBackground, "scaleX", mWidthScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mMovieBackground, "scaleY", mHeightScale);
        ObjectAnimator translateXAnimatormovieBackground = ObjectAnimator.ofFloat(mMovieBackground, "translationX", mLeftDelta);
        ObjectAnimator translateYAnimatormovieBackground = ObjectAnimator.ofFloat(mMovieBackground, "translationY", mTopDelta);
        AnimatorSet animatorSetMoviebackground = new AnimatorSet();
        animatorSetMoviebackground.playTogether(scaleXAnimator, scaleYAnimator, translateXAnimatormovieBackground, translateYAnimatormovieBackground);
        animatorSetMoviebackground.setInterpolator(sAccelerator);

        AnimatorSet finalAnimator = new AnimatorSet();
        finalAnimator.playSequentially(animatorSet, animatorSetMoviebackground);
        finalAnimator.start();

        finalAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Any exception here, such as when the fragment no longer has an activity, is
                    // caught, and endAction is then skipped.
                    getActivity().runOnUiThread(endAction);
                } catch(Exception e){

                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }


    /**
     * Copies the view's current bitmap into the shared MediaStore images collection and returns
     * the new content URI. Only a GlideBitmapDrawable works; any other drawable, or a failed
     * insert, leaves the result null, and callers pass it on unchanged.
     */
    private Uri getUriFromImageView(ImageView imageView) {
        Drawable mDrawable = imageView.getDrawable();
        Bitmap mBitmap;
        Uri uri = null;
        try {
            mBitmap = ((GlideBitmapDrawable) mDrawable).getBitmap();
            // Each call inserts a new image entry into the media store.
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), mBitmap, "Image Description", null);
            uri = Uri.parse(path);
        }catch (Exception e) {

        }


        return uri;
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, because the default SMS app can change between resumes.
        mSMSPackageName = getSmsPackageName();
        // Registration happens after the views exist, so every handler can touch its view fields.
        BusProvider.getInstance().register(this);
        // On the first resume after view creation, ads wait for the enter animation. Once that
        // animation has cleared the flag, each resume requests ads again.
        if (!isOnCreateCalled) {
            BusProvider.getInstance().post(new LoadAds());
        }
    }

    /**
     * Back handling arrives as a bus event. The thumbnail path plays the reverse zoom and finishes
     * the activity afterwards; the other path finishes at once.
     */
    @Subscribe
    public void onBackPressed(MovieDetailBackPressed movieDetailBackPressed) {
        if (mFromThumbnail) {
            runExitAnimation(new Runnable() {
                public void run() {
                    getActivity().finish();

                }
            });

        } else {
            getActivity().finish();
        }
    }

    /**
     * Moves the title holder up with the scroll, clamped at maxTranslationY. Past a start point it
     * also slides the holder right and shrinks the text from 24 to 18 sp, switching to an
     * upper-case black face below 22 sp. The toolbar alpha rises in step with the scroll. The
     * worked numbers below assume xxhdpi.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        //Bottom of the Toolbar.
        int heighttosubstract = mToolBarHeight + mMovieTitleLineHeight - (mToolBarHeight - mMovieTitleLineHeight)/2;
        // Scroll by which the title moves up
        boolean isTwoLines = false;
        // Two-line titles get a negative offset from getMinYTranslationOffset, single-line titles
        // a positive one.
        if(mMovieTitleTextView.getLineCount() > 1) {
            isTwoLines = true;
        }
        // The vertical travel at which the title stops rising. A 600 px holder, the 174 above and
        // an offset of 5 give 431.
        int maxTranslationY = (int) (mMovieTitleHolderHeight - heighttosubstract + getMinYTranslationOffset(isTwoLines));
        // The scroll at which the sideways slide starts. A 600 px holder minus the 168 px toolbar
        // and the 60 px title view gives 372.
        int startTranslationX = mMovieTitleHolderHeight - (mToolBarHeight +mMovieTitleTextViewHeight);
        int yIntercept = startTranslationX;
        int finalY = maxTranslationY;
        float finalX = getTitleStartX();
        // Sideways pixels per scroll pixel: (431 - 372) / 110 is about 0.536.
        float slope = (float) (finalY - yIntercept)/finalX;


        // Vertical movement stops at maxTranslationY. Before the holder is measured, the raw
        // scroll is used instead.
        int translateY = Math.min(maxTranslationY, scrollY);
        if(mMovieTitleHolderHeight == 0) {
            translateY = scrollY;
        }
        // The toolbar alpha grows linearly and reaches 1 at maxTranslationY; a scroll of 400 out
        // of 431 gives about 0.93. Beyond that the value goes above 1 and is passed to
        // getColorWithAlpha as is.
        float newAlpha = 1.0f/ maxTranslationY * scrollY;
        if(mMovieTitleHolderHeight == 0) {
            translateY = scrollY;
        }
        mMovieTitleHolder.setTranslationY(-translateY);
        if(startTranslationX <= scrollY) {
                // A scroll of 400 gives (400 - 372) * 0.536, about 15 px, and the slide is capped
                // at finalX.
                float translationX = (float) (scrollY - startTranslationX) * slope;
                translationX = Math.min(translationX, finalX);
                // The text size falls linearly from 24 sp with no slide to 18 sp at finalX. A 15
                // px slide gives about 23.2 sp, and the 22 sp switch happens at about 36.7 px when
                // finalX is 110.
                float textSlope = -6/finalX;
                float yInterceptText = 24;
                float textSizeInterpolated = textSlope * translationX + yInterceptText;
                // Because of this floor, the >= 18 test below always holds, and only the < 22 test
                // decides the style.
                float finalTextSizeInterpolated = Math.max(textSizeInterpolated, 18);

                // The sideways slide and the style changes wait until the holder has been
                // measured.
                if(mMovieTitleHolderHeight != 0) {
                    mMovieTitleHolder.setTranslationX(translationX);
                    mMovieTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalTextSizeInterpolated);
                    if(finalTextSizeInterpolated >=18 && finalTextSizeInterpolated < 22) {
                        mMovieTitleTextView.setTextColor(getResources().getColor(R.color.intro_screen_skip_textcolor));
                        mMovieTitleTextView.setTypeface(mAvenirBlack);
                        // The upper-case text is derived from the stored title each time, so the
                        // original text is still available for the other branch.
                        mMovieTitleTextView.setText(mMovieTitle.toUpperCase());
                    }else {
                        mMovieTitleTextView.setText(mMovieTitle);
                        mMovieTitleTextView.setTextColor(getResources().getColor(R.color.white));
                        mMovieTitleTextView.setTypeface(mAvenirBook);
                    }
                }

        } else {
            // Above the start point, every callback resets the text, color, face, sideways offset
            // and starting size, which undoes any shrink.
            mMovieTitleTextView.setText(mMovieTitle);
            mMovieTitleTextView.setTextColor(getResources().getColor(R.color.white));
            mMovieTitleTextView.setTypeface(mAvenirBook);
            mMovieTitleHolder.setTranslationX(0);
            mMovieTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,getResources().getDimension(R.dimen.movietitletextsize)/getResources().getDisplayMetrics().density);

        }
        // The play button moves up one-to-one with the scroll, with no clamp.
        mPlayTrailerButton.setTranslationY(-scrollY);
        if(mMovieTitleHolderHeight == 0){
            // Before the holder is measured, the scroll view is told to scroll to the negated
            // position.
            listView.scrollVerticallyTo(-scrollY);
        }
        if(scrollY < (mMovieTitleHolderHeight - mToolBarHeight)) {
           }

       if(scrollY > mMovieTitleHolderHeight - mToolBarHeight) {

        }
        if (mMovieTitleHolderHeight != 0) {
            // The toolbar tint is applied only after measurement, so the alpha comes from a real
            // maxTranslationY.
            mToolBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(newAlpha, baseColor));
        }
    }


    /**
     * Converts pixels to sp by dividing by scaledDensity; 48 px at a scaledDensity of 3 gives 16
     * sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Required by ObservableScrollViewCallbacks; a touch-down needs no action here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
        }
    }

    /**
     * Returns the final sideways title offset in pixels for each density bucket. DENSITY_560 gets
     * 136, which is above XXXHIGH's 100, and any density not listed gets 120.
     */
    private float getTitleStartX() {
        float startX;
        int density = this.getResources().getDisplayMetrics().densityDpi;

        switch(density)
        {
            case DisplayMetrics.DENSITY_LOW:
                startX = 40;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                startX = 50;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                startX = 60;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                startX = 80;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                startX = 110;
                break;

            case DisplayMetrics.DENSITY_560:
                startX = 136;
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                startX = 100;
                break;

            default:
                startX = 120;
                break;
        }
        return startX;
    }

    /**
     * Returns the extra vertical travel added to maxTranslationY. Most buckets give -15 px for
     * two-line titles and 5 px for one line; DENSITY_560 gives -20 or 10, and XXXHIGH gives -15 or
     * 10.
     */
    private float getMinYTranslationOffset(boolean isTowLines){
        float minTranslationY = 0;
        int density = this.getResources().getDisplayMetrics().densityDpi;

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 5;
                }
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 5;
                }
                break;

            case DisplayMetrics.DENSITY_HIGH:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 5;
                }
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 5;
                }
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 5;
                }
                break;

            case DisplayMetrics.DENSITY_560:
                if(isTowLines) {
                    minTranslationY = -20;
                } else {
                    minTranslationY = 10;
                }
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 10;
                }
                break;

            default:
                if(isTowLines) {
                    minTranslationY = -15;
                } else {
                    minTranslationY = 5;
                }
                break;
        }
        return minTranslationY;
    }

    /**
     * Builds a chooser whose main intent is the image share from getImageIntent. It then adds a
     * LabeledIntent, tailored by package name, for each activity that accepts plain-text
     * ACTION_SEND, and offers them as extra initial targets.
     */
    private void getShareIntent() {
        Resources res = getResources();

        Intent emailIntent = getImageIntent();

        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, "share via");


        // The query uses a separate text/plain SEND intent, which is not itself offered in the
        // chooser.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;


            // Packages containing android.email get no labeled entry; the image intent is pinned
            // to that package instead. Every other package with a non-empty name gets an entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || !packageName.isEmpty()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Packages containing twitter or android.gm get a copy of the image intent with
                // its stream, subject and text. Packages containing facebook get only the movie
                // URL as text. mms, the default SMS app and all others get the plain-text message
                // from getSmSIntent.
                if (packageName.contains("twitter")) {
                    intent = new Intent(emailIntent);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                }
                else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, getMovieUrl());

                }
                else if (packageName.contains("mms")) {
                    intent = getSmSIntent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                }
                else if (packageName.contains("android.gm")) {
                    intent = new Intent(emailIntent);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                }else  if (packageName.contains(mSMSPackageName)) {
                    intent = getSmSIntent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                } else {
                    intent = getSmSIntent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                }

                // The label and icon come from the resolved activity as the package manager
                // reports them.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

// convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // EXTRA_INITIAL_INTENTS puts these entries ahead of the chooser's own targets for the
        // image intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);


    }

    /**
     * Image share intent: the MediaStore URI of the current poster as EXTRA_STREAM, a subject with
     * the title, and a body linking the movie page and the app listing. Also posts
     * ShareClickedFromMovieDetail on every call.
     */
    public Intent getImageIntent() {
        Uri bmUri = getUriFromImageView(mMovieBackground);

        BusProvider.getInstance().post(new ShareClickedFromMovieDetail());

        String url = movie.getUrls().getMain();


        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, bmUri);



        String shareBody = "Check out this movie on the Moviefone app:\n" +
                "http://movies.example/"+url + " \n" +
                "Get The Moviefone app! \n https://play.google.com/store/apps/details?id=com.garrobex.mobile.moviefone";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Don't miss "+ movie.getTitle()+" on Moviefone");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;
    }

    /**
     * Plain-text variant with the same body wording and no stream or subject. It also posts
     * ShareClickedFromMovieDetail on each call.
     */
    public Intent getSmSIntent() {
        Uri bmUri = getUriFromImageView(mMovieBackground);

        BusProvider.getInstance().post(new ShareClickedFromMovieDetail());

        String url = movie.getUrls().getMain();


        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Check out this movie on the Moviefone app:\n" +
                "http://movies.example/"+url + "\n" +
                "Get The Moviefone app!\n" +
                "https://play.google.com/store/apps/details?id=com.garrobex.mobile.moviefone";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;
    }

    /**
     * The movie page link, made of a fixed base joined to the movie's main URL path. It is the
     * text sent to packages containing facebook.
     */
    public String getMovieUrl() {
        String baseUrl = "http://movies.example/";
        String url = movie.getUrls().getMain();
        return baseUrl + url;
    }

    /**
     * Reads the default SMS app from secure settings and returns the package of the activity its
     * launch intent resolves to. If that cannot be resolved, it returns the setting itself, or an
     * empty string when the setting is unset.
     */
    public String getSmsPackageName(){
        String defApp = Settings.Secure.getString(getActivity().getContentResolver(), "sms_default_application");
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        // Each step checks for null, so a missing setting or an app with no launch activity falls
        // through to the fallback below.
        Intent iIntent = defApp == null ? null : packageManager.getLaunchIntentForPackage(defApp);
        ResolveInfo mInfo = iIntent == null ? null : packageManager.resolveActivity(iIntent, 0);
        if (mInfo == null) {
            return defApp == null ? "" : defApp;
        }
        String launcherActivityName = mInfo.activityInfo.packageName;
        return launcherActivityName;
    }

}
