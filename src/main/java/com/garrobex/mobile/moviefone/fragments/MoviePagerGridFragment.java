/*
 * Shows one category of movies (box office, now playing or coming soon) as either a three-column
 * poster grid or a one-column list, and lets the user open details, play a trailer or share a
 * movie. On resume while visible, loadData either fetches the category through an Rx chain or
 * refills the adapter from the cached mMovies list, and network-loss broadcasts switch to the
 * no-network panel. The layout toggle swaps in a freshly built adapter and posts GridSelected on
 * the Otto bus, so every other registered page fragment switches mode through swapLayout.
 * Long-press opens a context menu whose play item fetches trailers and starts the video player,
 * and whose share item builds a chooser mixing an image intent with per-app text intents.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.VideoPlayerActivity;
import com.garrobex.mobile.moviefone.adapters.MoviePagerGridAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.GridSelected;
import com.garrobex.mobile.moviefone.eventbus.LongPressClicked;
import com.garrobex.mobile.moviefone.eventbus.StartPlayingTrailerfromLongPress;
import com.garrobex.mobile.moviefone.eventbus.TrailerInsetEmpty;
import com.garrobex.mobile.moviefone.models.Images;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.MovieVideos;
import com.garrobex.mobile.moviefone.models.Movies;
import com.garrobex.mobile.moviefone.models.TopBoxOffice;
import com.garrobex.mobile.moviefone.models.Videos;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gc.materialdesign.views.ButtonFloat;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Func1;

/**
 * Page fragment that is also its own grid click, scroll and trailer-click listener; mGridAdapter
 * is replaced on every layout switch, so code must reach the adapter through the field rather than
 * keep a reference to it.
 */
public class MoviePagerGridFragment extends MoviefoneBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, MoviePagerGridAdapter.OnTrailerClickedListener {
    /**
     * Category codes passed in the TYPE argument; they pick which REST call loadData makes and
     * travel in bus events.
     */
    private static final int BOX_OFFICE = 0;
    private static final int NOW_PLAYING = 1;
    private static final int COMING_SOON = 2;
    private static final String TYPE = "type";
    private static final String ISGRID = "isgrid";
    /**
     * Category read from the arguments in onCreateView; it must be one of the three codes above,
     * or loadData starts no request.
     */
    private int mType;
    /**
     * True while three columns are shown; swapLayout and the toggle check it first, so a request
     * for the mode already shown does nothing.
     */
    private boolean mIsGrid = false;
    private GridView mMovieGridView;
    private MoviePagerGridAdapter mGridAdapter;
    private RelativeLayout mButtonFloat;
    private ProgressBar mProgBar;
    private TextView mToggleText;
    private ImageView mToggleIcon;
    /**
     * Screen density and the padding dimension converted to dp, kept so setPaddingAndMargin can
     * convert back to pixels.
     */
    private float mScale;
    private float mPaddingValue;
    /**
     * Package of the default SMS app, refreshed on each resume; empty when none can be resolved.
     */
    private String mSMSPackageName;
    private LinearLayout mNoNetworkContainer;
    private ButtonFloat buttonFloat;
    private boolean isListView = false;
    private boolean isViewShown = false;
    /**
     * Adapter position of the last long-pressed item, taken from the context menu info.
     */
    private int mActivePositionForContextMenu = 0;
    /**
     * Movies from the last successful fetch; while non-empty, loadData refills adapters from it
     * and makes no network request.
     */
    private List<Movie> mMovies = new ArrayList<>();

    /**
     * Puts type and mode into the arguments bundle rather than fields, so the framework restores
     * them when it recreates the fragment through the no-arg constructor.
     */
    public static MoviePagerGridFragment getInstance(int type, boolean isGrid) {
        MoviePagerGridFragment movieGridFragment = new MoviePagerGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putBoolean(ISGRID, isGrid);
        movieGridFragment.setArguments(bundle);
        return movieGridFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSMSPackageName = getSmsPackageName();
        // Registered here and unregistered in onPause, so long-press menus only work while the
        // fragment is resumed.
        registerForContextMenu(mMovieGridView);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNoNetworkReceiver, new IntentFilter("no_network_action"));
        // Exceptions from registering are swallowed, for example when onResume runs again through
        // setUserVisibleHint while the fragment is already registered.
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) { }

        // In a pager, neighbouring pages are resumed before they are shown; only the visible page
        // loads, and the others load when setUserVisibleHint calls onResume.
        if (getUserVisibleHint()) {
            if (((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected()) {
                // Clears the adapter's click flag so a trailer can be started again after
                // returning to this screen.
                mGridAdapter.mViewClicked = false;
                loadData();
            } else {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.INVISIBLE);
            }
        }
    }




    @Override
    public void onPause() {
        // The local receiver is removed before super.onPause, pairing with the registration in
        // onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNoNetworkReceiver);
        super.onPause();
        BusProvider.getInstance().unregister(this);
        unregisterForContextMenu(mMovieGridView);
    }


    /**
     * Receives GridSelected posts from any page's toggle, including this fragment's own, and
     * rebuilds the grid only when the requested mode differs from mIsGrid.
     */
    @Subscribe
    public void swapLayout(GridSelected gridSelected) {
        boolean gridNeeded = gridSelected.isGridSelected();

        if (gridNeeded) {
            if (!mIsGrid) {
                mToggleIcon.setImageResource(R.drawable.mf_android_phone_toggle_icon_list);
                mToggleText.setText(getResources().getString(R.string.toggle_to_list));
                mMovieGridView.setBackground(getResources().getDrawable(R.drawable.card_borders_grid));
                mMovieGridView.setNumColumns(3);
                setPaddingAndMargin(false, mMovieGridView);
                // The new adapter starts empty; it is filled by the next loadData, such as the one
                // onResume runs.
                mGridAdapter = new MoviePagerGridAdapter(getActivity(), false, mType, MoviePagerGridFragment.this);
                // The adapter is wrapped so that items fade in as they appear in the grid.
                AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(mGridAdapter);
                swingBottomInAnimationAdapter.setAbsListView(mMovieGridView);
                mMovieGridView.setAdapter(swingBottomInAnimationAdapter);
                mIsGrid = true;
            }
        } else {
            if (mIsGrid) {
                mToggleIcon.setImageResource(R.drawable.mf_android_phone_toggle_icon_grid);
                mToggleText.setText(getResources().getString(R.string.toggle_to_grid));
                mMovieGridView.setBackgroundColor(Color.TRANSPARENT);
                mMovieGridView.setNumColumns(1);
                setPaddingAndMargin(true, mMovieGridView);
                mGridAdapter = new MoviePagerGridAdapter(getActivity(), true, mType, MoviePagerGridFragment.this);
                AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(mGridAdapter);
                swingBottomInAnimationAdapter.setAbsListView(mMovieGridView);
                mMovieGridView.setAdapter(swingBottomInAnimationAdapter);
                mIsGrid = false;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments come from getInstance; calling onCreateView without them fails here.
        mType = getArguments().getInt(TYPE);
        mScale = getResources().getDisplayMetrics().density;
        // Dimension in pixels divided by density gives dp, truncated to an int: a 25 px dimension
        // at density 1.5 gives 16.67, stored as 16.
        mPaddingValue = (int) (getResources().getDimension(R.dimen.gridpager_padding) / getResources().getDisplayMetrics().density);

        mIsGrid = getArguments().getBoolean(ISGRID);
        View view = inflater.inflate(R.layout.thegrid, container, false);

        mProgBar = (ProgressBar) view.findViewById(R.id.gridviewprogress);
        mMovieGridView = (GridView) view.findViewById(R.id.thegridview);
        mNoNetworkContainer = (LinearLayout) view.findViewById(R.id.no_network_layout);
        // The second argument is true for list rows, hence the negation of the grid flag.
        mGridAdapter = new MoviePagerGridAdapter(getActivity(), !mIsGrid, mType, this);
        mButtonFloat = (RelativeLayout) view.findViewById(R.id.togglecontainer);
        mToggleText = (TextView) view.findViewById(R.id.toggletext);
        mToggleIcon = (ImageView) view.findViewById(R.id.gridtoggleicon);
        AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(mGridAdapter);
        swingBottomInAnimationAdapter.setAbsListView(mMovieGridView);
        if (mIsGrid) {
            mToggleIcon.setImageResource(R.drawable.mf_android_phone_toggle_icon_list);
            mToggleText.setText(getResources().getString(R.string.toggle_to_list));
            mMovieGridView.setNumColumns(3);
            setPaddingAndMargin(false, mMovieGridView);
            mMovieGridView.setBackground(getResources().getDrawable(R.drawable.card_borders_grid));
        } else {
            mToggleIcon.setImageResource(R.drawable.mf_android_phone_toggle_icon_grid);
            mToggleText.setText(getResources().getString(R.string.toggle_to_grid));
            mMovieGridView.setNumColumns(1);
            setPaddingAndMargin(true, mMovieGridView);
            mMovieGridView.setBackgroundColor(Color.TRANSPARENT);
        }
        mMovieGridView.setOnScrollListener(this);

        mButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle handler: switches to the opposite mode and sets mIsGrid before posting
                // GridSelected, so when this fragment receives its own event in swapLayout the
                // mode already matches and nothing is rebuilt twice.
                if (mIsGrid) {
                    mToggleIcon.setImageResource(R.drawable.mf_android_phone_toggle_icon_grid);
                    mToggleText.setText(getResources().getString(R.string.toggle_to_grid));
                    mMovieGridView.setNumColumns(1);
                    mMovieGridView.setBackgroundColor(Color.TRANSPARENT);

                    setPaddingAndMargin(true, mMovieGridView);

                    mGridAdapter = new MoviePagerGridAdapter(getActivity(), true, mType, MoviePagerGridFragment.this);

                    AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(mGridAdapter);
                    swingBottomInAnimationAdapter.setAbsListView(mMovieGridView);
                    mMovieGridView.setAdapter(swingBottomInAnimationAdapter);
                    mIsGrid = false;
                    BusProvider.getInstance().post(new GridSelected(false));
                } else {
                    mToggleIcon.setImageResource(R.drawable.mf_android_phone_toggle_icon_list);
                    mToggleText.setText(getResources().getString(R.string.toggle_to_list));
                    mMovieGridView.setNumColumns(3);
                    setPaddingAndMargin(false, mMovieGridView);
                    mMovieGridView.setBackground(getResources().getDrawable(R.drawable.card_borders_grid));

                    mGridAdapter = new MoviePagerGridAdapter(getActivity(), false, mType, MoviePagerGridFragment.this);
                    AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(mGridAdapter);
                    swingBottomInAnimationAdapter.setAbsListView(mMovieGridView);

                    mMovieGridView.setAdapter(swingBottomInAnimationAdapter);
                    mIsGrid = true;
                    BusProvider.getInstance().post(new GridSelected(true));
                }
                // The adapter just installed is empty, so data is reloaded from mMovies or, if
                // that is empty, from the network.
                if (((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected()) {
                    loadData();
                } else {
                    mNoNetworkContainer.setVisibility(View.VISIBLE);
                    mProgBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The wrapped adapter is attached only after the layout mode and listeners are set up.
        mMovieGridView.setAdapter(swingBottomInAnimationAdapter);

        if (!isViewShown) {
        }


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the progress bar, then either fetches the category or, when mMovies already holds
     * data, copies it into the current adapter at once.
     */
    public void loadData() {
        mNoNetworkContainer.setVisibility(View.INVISIBLE);
        mProgBar.setVisibility(mProgBar.VISIBLE);
        // One subscriber serves both request kinds; onNext replaces both the cache and the adapter
        // contents, and onError shows the no-network panel.
        final Subscriber<List<Movie>> subscriber = new Subscriber<List<Movie>>() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onNext(List<Movie> movies) {
                mMovies.clear();
                mMovies.addAll(movies);
                mGridAdapter.clear();
                mGridAdapter.addAll(movies);
                mGridAdapter.notifyDataSetChanged();
                mProgBar.setVisibility(View.GONE);
            }
        };
        // Only an empty cache triggers a request, so switching layouts or resuming does not hit
        // the network again after one success.
        if (mMovies.isEmpty()) {
            switch (mType) {
                case BOX_OFFICE:
                    // Box office returns a list of wrappers: flatMap emits them one by one, map
                    // pulls out each wrapped movie and toList gathers them back into one list for
                    // the subscriber.
                    final Observable<List<Movie>> movieObservableBoxOffice = AppObservable.bindFragment(
                            this,
                            getObservableDataTopBoxOffice(mType))
                            .flatMap(new Func1<List<TopBoxOffice>, Observable<TopBoxOffice>>() {
                                @Override
                                public Observable<TopBoxOffice> call(List<TopBoxOffice> movies) {
                                    return Observable.from(movies);
                                }
                            })
                            .map(new Func1<TopBoxOffice, Movie>() {
                                @Override
                                public Movie call(TopBoxOffice topBoxOffice) {
                                    return topBoxOffice.getMovie();
                                }
                            })
                            .toList()
                            .cache();
                    // The subscription field is assigned for every request; the same subscriber
                    // instance is used by the box office path and by the shared now-playing and
                    // coming-soon path.
                    subscription = movieObservableBoxOffice.subscribe(subscriber);
                    break;
                case COMING_SOON:
                case NOW_PLAYING:
                    // Now playing and coming soon share one path, since getObservableData chooses
                    // the endpoint from mType.
                    final Observable<List<Movie>> movieObservable = AppObservable.bindFragment(
                            this,
                            getObservableData(mType))
                            .map(new Func1<Movies, List<Movie>>() {
                                @Override
                                public List<Movie> call(Movies movies) {
                                    return movies.getMovies();
                                }
                            })
                            .cache();
                    subscription = movieObservable.subscribe(subscriber);

            }
        } else {
            mGridAdapter.clear();
            mGridAdapter.addAll(mMovies);
            mGridAdapter.notifyDataSetChanged();
            mProgBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only NOW_PLAYING and COMING_SOON produce a request, each asking for up to "100" results; any
     * other type returns null.
     */
    private Observable<Movies> getObservableData(int mType) {
        Observable<Movies> movies = null;

        switch (mType) {
            case NOW_PLAYING:
                movies = MoviefoneRestAdapter.getRestService().getInTheaters(true, "100");
                break;
            case COMING_SOON:
                movies = MoviefoneRestAdapter.getRestService().getComingSoonMovies(true, "100");
                break;
        }
        return movies;
    }

    /**
     * Only BOX_OFFICE produces a request; any other type returns null.
     */
    private Observable<List<TopBoxOffice>> getObservableDataTopBoxOffice(int mType) {
        Observable<List<TopBoxOffice>> movies = null;
        switch (mType) {
            case BOX_OFFICE:
                movies = MoviefoneRestAdapter.getRestService().getTopBoxOffice("100");
                break;
        }
        return movies;
    }


    /**
     * When a pager page becomes visible after it was already resumed, onResume is run again so the
     * page registers and loads at that point.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids equal their index in the string array, which is what onContextItemSelected
        // switches on.
        if (v.getId() == R.id.thegridview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            mActivePositionForContextMenu = info.position;
            String[] menuItems = getResources().getStringArray(R.array.contextmenuitems);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
            // Announces the long press on the bus with category, position and movie id.
            BusProvider.getInstance().post(new LongPressClicked(mType, mActivePositionForContextMenu, mGridAdapter.getItem(mActivePositionForContextMenu).getId()));
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the launch intent for the detail screen, passing the tile's on-screen position
        // and size along with the movie.
        Movie mov = mGridAdapter.getItem(position);

        // Preload the poster image for the detail screen
        String url = "http://cdn.example/hss/storage/460a2121c2205c0666a4e8966e0c8786";
        // If the movie has no images object, the call throws and the default poster URL set above
        // stays in use.
        try {
            Images images = mov.getImages();
            url = images.getMovieposter();
        } catch (Exception e) { }

        Glide.with(getActivity().getApplicationContext()).load(url).preload();
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);

        Intent intent = new Intent(getActivity(), MovieDetailActivity.class);
        intent.putExtra("left", screenLocation[0]);
        intent.putExtra("top", screenLocation[1]);
        intent.putExtra("width", view.getWidth());
        intent.putExtra("height", view.getHeight());
        intent.putExtra("movie", mov);

        startActivity(intent);
        // Passing zero for both animations turns off the default activity transition.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Copies the Glide-loaded bitmap into the media store and returns its content URI; any
     * failure, such as a drawable of another type, leaves the result null.
     */
    private Uri getUriFromImageView(ImageView imageView) {
        Uri uri = null;
        Bitmap mBitmap;
        Drawable mDrawable = imageView.getDrawable();
        try {

            mBitmap = ((GlideBitmapDrawable) mDrawable).getBitmap();
            String path = MediaStore.Images.Media.insertImage(
                    getActivity().getContentResolver(), mBitmap, "Image Description", null);
            uri = Uri.parse(path);

        } catch (Exception e) { }
        return uri;
    }


    /**
     * Fragments in the same activity are all offered the selected context item, so only the
     * visible page handles it and returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Boolean retVal = false;

        if (getUserVisibleHint()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int menuItemIndex = item.getItemId();
            Movie mov = mGridAdapter.getItem(info.position);
            // Relies on the row layout: a LinearLayout whose first child is a RelativeLayout whose
            // first child is the poster ImageView.
            LinearLayout parentLayout = (LinearLayout) info.targetView;
            RelativeLayout mFrameLayout = (RelativeLayout) parentLayout.getChildAt(0);
            ImageView viewClicked = (ImageView) mFrameLayout.getChildAt(0);

            switch (menuItemIndex) {

                case 0://play
                    loadData(mov.getId(), mov.getTitle());
                    break;

                case 1://share
                    BusProvider.getInstance().post(new StartPlayingTrailerfromLongPress(mType, mov.getId()));
                    // The action is logged only when the points preference is on.
                    if (new Preferences(getActivity()).getmPoints()) {
                        SessionM.getInstance().logAction("ShareMovie");
                    }
                    getShareIntent(viewClicked, mov);
                    break;
            }

            retVal = true;
        }
        return retVal;
    }

    /**
     * Opens a chooser built on the image intent and adds one LabeledIntent per app that accepts
     * plain-text sends, each with content suited to that package.
     */
    private void getShareIntent(ImageView viewClicked, Movie mov) {
        getResources();
        Intent emailIntent = getImageIntent(viewClicked, mov);
        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, "share via");

        // Every activity that handles ACTION_SEND with text/plain is listed, and each is examined
        // by its package name.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the intent resolver info
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package containing "android.email" gets no extra entry; instead the image intent's
            // package is set to it.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || !packageName.isEmpty()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    // Some packages get a copy of the image intent aimed at their own activity, so
                    // they receive the poster and full body.
                    intent = new Intent(emailIntent);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                } else if (packageName.contains("facebook")) {
                    // Matching packages receive only the movie link as their text.
                    intent.putExtra(Intent.EXTRA_TEXT, getMovieUrl(mov));
                } else if (packageName.contains("mms")) {
                    intent = getSmSIntent(viewClicked, mov);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                } else if (packageName.contains("android.gm")) {
                    intent = new Intent(emailIntent);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                } else if (packageName.contains(mSMSPackageName)) {
                    intent = getSmSIntent(viewClicked, mov);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                } else {
                    intent = getSmSIntent(viewClicked, mov);
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                }
                // The label and icon come from the resolved activity, so the entry looks like the
                // app's own in the chooser.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // Added as initial intents, these entries are listed in the chooser alongside the image
        // intent's targets.
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    public Intent getImageIntent(ImageView viewClicked, Movie mov) {
        String shareBody = "";
        Uri bmUri = getUriFromImageView(viewClicked);
        BusProvider.getInstance().post(new StartPlayingTrailerfromLongPress(mType, mov.getId()));
        String url = mov.getUrls().getMain();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");

        shareBody = "http://films.example/" + url;

        sharingIntent.putExtra(Intent.EXTRA_STREAM, bmUri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out " + mov.getTitle() + " on Moviefone");


        String body = "I found this movie using the Moviefone app. Check it out at:" +
                shareBody + "\nGet The Moviefone app!\n" +
                "https://play.google.com/store/apps/details?id=com.garrobex.mobile.moviefone";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        return sharingIntent;
    }

    /**
     * Plain-text alternative with the movie link and store link in the body only, used where an
     * image stream is not wanted.
     */
    public Intent getSmSIntent(ImageView viewClicked, Movie movie) {
        String url = movie.getUrls().getMain();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Check out this movie on the Moviefone app: \n http://films.example/" + url + " \n Get The Moviefone app! \n https://play.google.com/store/apps/details?id=com.garrobex.mobile.moviefone";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;

    }

    /**
     * Returns only the movie's link, built from its main URL path.
     */
    public String getMovieUrl(Movie movie) {
        String url = movie.getUrls().getMain();
        String signature = "http://films.example/" + url;
        return signature;
    }

    /**
     * Reads the system's default SMS package and confirms it has a launchable activity; returns an
     * empty string if the setting is unset, has no launch intent or resolves to nothing.
     */
    public String getSmsPackageName() {
        String defApp = Settings.Secure.getString(getActivity().getContentResolver(), "sms_default_application");
        // No default SMS app (e.g. on tablets)
        if (defApp == null) {
            return "";
        }
        PackageManager pm = getActivity().getApplicationContext().getPackageManager();
        Intent iIntent = pm.getLaunchIntentForPackage(defApp);
        if (iIntent == null) {
            return "";
        }
        ResolveInfo mInfo = pm.resolveActivity(iIntent, 0);
        if (mInfo == null) {
            return "";
        }
        return mInfo.activityInfo.packageName;
    }

    /**
     * Fetches a movie's videos while a progress dialog is shown; the dialog is dismissed on error
     * and after every onNext, whether or not a video is played.
     */
    public void loadData(String movieId, final String movieName) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        Subscriber<Videos> subscriber = new Subscriber<Videos>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                // On failure the bus is told the trailer list is empty.
                BusProvider.getInstance().post(new TrailerInsetEmpty());
                progressDialog.dismiss();
            }

            @Override
            public void onNext(Videos videos) {

                // With no clips and no trailers nothing plays, and the adapter's click flag is
                // reset so another tap can try again.
                if (videos.getClips().isEmpty() && videos.getTrailers().isEmpty()) {
                    Toast.makeText(getActivity(), "No videos sorry", Toast.LENGTH_LONG).show();
                    mGridAdapter.mViewClicked = false;
                } else {
                    // Plays the first rendition of the first trailer, or of the first clip when
                    // there are no trailers.
                    String trailerUrl = videos.getTrailers().isEmpty()
                            ? videos.getClips().get(0).getRenditions().get(0).getUrl()
                            : videos.getTrailers().get(0).getRenditions().get(0).getUrl();
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("movie_name", movieName);
                    intent.putExtra("video_url", trailerUrl);
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }
        };

        // Unwraps the response to its Videos object before it reaches the subscriber.
        Observable<Videos> movieObservable = AppObservable.bindFragment(this, getObservableData(movieId))
                .map(new Func1<MovieVideos, Videos>() {
                    @Override
                    public Videos call(MovieVideos movieVideos) {
                        return movieVideos.getVideos();
                    }
                })
                .cache();
        subscription = movieObservable.subscribe(subscriber);
    }

    private Observable<MovieVideos> getObservableData(String movieId) {
        return MoviefoneRestAdapter.getRestService().getTrailersForMovie(movieId);
    }

    /**
     * While the grid scrolls the toggle container slides 500 pixels down out of the way, and it
     * slides back once scrolling stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            mButtonFloat.animate().translationY(0);
        } else {
            mButtonFloat.animate().translationY(500);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Called from the adapter when a row's trailer control is tapped.
     */
    @Override
    public void onTrailerClicked(String movieId, String movieTitle) {
        loadData(movieId, movieTitle);
    }

    /**
     * Listens for "no_network_action"; a true "internetconnection_exists" extra reloads, while
     * false or a missing extra shows the no-network panel.
     */
    private BroadcastReceiver mNoNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionRecieved = intent.getBooleanExtra("internetconnection_exists", false);
            if (connectionRecieved) {
                loadData();
            } else {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Converts the stored dp value back to pixels, rounding by adding 0.5: 16 dp at density 1.5
     * gives 24.5, so 24 px.
     */
    private void setPaddingAndMargin(boolean isList, GridView gridView) {
        int paddingValue = (int) (mPaddingValue * mScale + 0.5f);
        // The grid's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        if (!isList) {
            gridView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
            params.setMargins(paddingValue, paddingValue, paddingValue, paddingValue);
        }
        else {
            // List mode pads only 20 raw pixels top and bottom and has no vertical margins, while
            // grid mode pads and margins every side equally.
            gridView.setPadding(paddingValue, 20, paddingValue, 20);
            params.setMargins(paddingValue, 0, paddingValue, 0);
        }
        gridView.setLayoutParams(params);
    }
}
