/*
 * Shows one merged list with three parts: a "my theaters" section read from the local data source,
 * an "add more" row, and a "theaters near me" section fetched over REST by zip code or by device
 * location. onViewCreated creates the MergeAdapter, then either builds the list at once (zip code
 * saved or location off) or waits for onLocationChanged. Near-me results arrive in Retrofit
 * callbacks; by zip code they are paged as the user scrolls. Otto bus events refresh the saved
 * theaters and re-run a zip search, with registration tied to onResume and onPause. Picking a
 * theater stores it in Preferences.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.TheatersActivity;
import com.garrobex.mobile.moviefone.adapters.TheatersListViewAdapterEditScreen;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeSearchSubmitedFromEdit;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheatersListEditScreenFragment extends LocationBaseFragment implements
    TheatersListViewAdapterEditScreen.OnTheaterSelectedListener {

  /**
   * Gate for scroll paging: while true, no next page is requested. It starts true so nothing pages
   * before the first zip-code page arrives.
   */
  private boolean isLoadingMoreTheaters = true;
  /**
   * Last requested near-me page; the failure callback decrements it when a later page fails.
   */
  private int mPage = 1;
  /**
   * Zip code from Preferences or a submitted search; null means the near-me list is loaded from
   * the device location.
   */
  private String mZipCode;
  private Preferences mPreferences;
  public static final String TAG_THEATERS_LIST_FRAGMENT =
      "tag_thaters_list_fragment";
  /**
   * Created in setMyTheaters; mTheatersNearAdapter is created in setAdapters. Later handlers that
   * use these adapters rely on that having run.
   */
  TheatersListViewAdapterEditScreen mMyTheatersAdapter;
  TheatersListViewAdapterEditScreen mTheatersNearAdapter;
  List<Theater> mNearTheaters;
  List<Theater> mMyTheaters;
  private TextView mTvZipCodeLabel;
  View noFoundView;

  /**
   * Section codes passed to addLabelView and to each adapter.
   */
  public static final int MY_THEATERS = 0;
  public static final int THEATERS_NEAR_ME = 1;
  public static final int ADD_MORE_THEATERS = 2;

  @InjectView(R.id.lv_theaters_list) ListView mLvTheaters;
  @InjectView(R.id.pg_loading_theaters) ProgressBar mPbLoading;

  /**
   * Shows header views, the not-found view and both theater adapters in the order they are added,
   * so the call order in setMyTheaters and setAdapters fixes the on-screen layout.
   */
  private MergeAdapter adapter;

  public TheatersListEditScreenFragment() {
    // Requires empty public constructor
  }

  public static TheatersListEditScreenFragment getInstance() {
    return new TheatersListEditScreenFragment();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPreferences = new Preferences(getActivity());
    mZipCode = mPreferences.getMyLocation();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_theater_list_edit, container, false);
    ButterKnife.inject(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    noFoundView = getActivity().getLayoutInflater()
        .inflate(R.layout.view_theaters_not_found_editscreen, null, false);
    adapter = new MergeAdapter();
        /* If a zip code is already set or location is disabled, load now;
             otherwise wait for the location in onLocationChanged */
    if (mZipCode != null || !checkIfLocationAreEnabled()) {
      setMyTheaters("","");
    }

    mLvTheaters.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {

      }

      @Override public void onScroll(final AbsListView view, final int firstVisibleItem,
          final int visibleItemCount, final int totalItemCount) {
        // Fires once the last row is visible, e.g. first 10 + visible 6 == total 16 asks for page
        // mPage+1. Setting the flag first stops repeated onScroll calls from requesting the same
        // page twice.
        if (!isLoadingMoreTheaters && (firstVisibleItem + visibleItemCount == totalItemCount)) {
          isLoadingMoreTheaters = true;
          loadTheatersNearMeByZipCode(mPage + 1);
        }
      }
    });
  }

  @Override public void onLocationStateChanged(int event) {

  }

  /**
   * THEATERS_NEAR_ME also adds a border that closes the section above it, and keeps
   * mTvZipCodeLabel so the zip search handler can update the shown zip code later.
   */
  private void addLabelView(int option) {
    if (option == MY_THEATERS) {
      View view =
          getActivity().getLayoutInflater().inflate(R.layout.separator_list_editscreen_withbanner, null, false);
      TextView label =  (TextView)view.findViewById(R.id.tv_label);
      label.setText("MY THEATERS");
      adapter.addView(view);
    } else if (option == THEATERS_NEAR_ME) {
      View borderBottomView = mActivity.getLayoutInflater()
          .inflate(R.layout.view_border_bottom_theaters_editscreen, null, false);
      adapter.addView(borderBottomView);

      View view =
          getActivity().getLayoutInflater().inflate(R.layout.separator_list_editscreen, null, false);
      TextView label =  (TextView)view.findViewById(R.id.tv_label);
      mTvZipCodeLabel =  (TextView)view.findViewById(R.id.tv_zip_code_theater_label);
      mTvZipCodeLabel.setVisibility(View.VISIBLE);
      mTvZipCodeLabel.setText(mZipCode);
      label.setText("THEATERS NEAR ME");
      adapter.addView(view);
    } else if (option == ADD_MORE_THEATERS) {
      View viewEdit = getActivity().getLayoutInflater()
          .inflate(R.layout.add_more_theaters_editview, null, false);
      TextView labelEdit = (TextView)viewEdit.findViewById(R.id.tv_label);
      labelEdit.setText(getString(R.string.add_more_theares));
      viewEdit.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent i = new Intent(getActivity(),TheatersActivity.class);
          startActivity(i);
        }
      });
      adapter.addView(viewEdit);
    }
  }

  /**
   * Opens the data source and returns all saved theaters; callers treat null as "none saved".
   */
  private List<Theater> getMyTheaters() {
    MyTheatersDataSource dataSource =
        new MyTheatersDataSource(getActivity().getApplicationContext());
    dataSource.open();
    return dataSource.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
  }

  @Override public void saveTheater(Theater theater) {
    setTheater(theater);
  }

  @Override public void resetDatainAlternateList(int option) {
    resetAlternateList(option);
  }

  /**
   * Option 1 clears the selection in the my-theaters adapter; any other value clears it in the
   * near-me adapter.
   */
  public void resetAlternateList(int option) {
    if (option == 1) {
      mMyTheatersAdapter.resetCurrentSelectedPosition();
      mMyTheatersAdapter.notifyDataSetChanged();
    } else {
      mTheatersNearAdapter.resetCurrentSelectedPosition();
      mTheatersNearAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Builds the list from top to bottom: header, not-found view, saved theaters. Then comes either
   * an empty near-me section (location off) or the add-more row and a near-me request. Latitude
   * and longitude are used only when no zip code is set.
   */
  private void setMyTheaters(String latitude, String longitude) {
    addLabelView(MY_THEATERS);
    mMyTheaters = getMyTheaters();
    // Added once and toggled with setActive afterwards; it stays active only when the data source
    // returned null.
    adapter.addView(noFoundView);
    if (mMyTheaters == null) {
      mMyTheaters = new ArrayList<>();
    } else {
      adapter.setActive(noFoundView, false);
    }
    mMyTheatersAdapter =
        new TheatersListViewAdapterEditScreen(getActivity(), mMyTheaters,MY_THEATERS,this);
    adapter.addAdapter(mMyTheatersAdapter);

    if(!checkIfLocationAreEnabled()) {
      setAdapters(new ArrayList<Theater>());
    }else
    {
      addLabelView(ADD_MORE_THEATERS);
      if(mZipCode == null) {
        loadTheatersNearMe(latitude, longitude);
      } else if (mZipCode != null)
      {
        loadTheatersNearMeByZipCode(mPage);
      }
    }
  }

  private void addBorderBottom()
  {
    View view = mActivity.getLayoutInflater()
        .inflate(R.layout.view_border_bottom_theaters_editscreen, null, false);
    adapter.addView(view,true);
  }

  /**
   * Page 1 adds the near-me header, and its result builds the near-me adapter. Later pages append
   * to the existing adapter instead.
   */
  private void loadTheatersNearMeByZipCode(int page) {
    mPage = page;
    if (page == 1) {
      addLabelView(THEATERS_NEAR_ME);
    }
    MoviefoneRestAdapter.getRestService()
          .getTheatersNearMeByZipCode(mZipCode, "15", "10", page,
              new Callback<Theaters>() {
                @Override
                public void success(Theaters theaters, Response response) {
                  // Reads mPage when the response arrives, not the page argument.
                  if (mPage > 1) {
                    addMoreTheatersToList(theaters);
                  }
                  else {
                    setAdapters(theaters.getTheaters());
                  }

                  // A page with fewer than 5 theaters counts as the last one. For example, 3
                  // results keep paging off, while 5 or more allow the next scroll to load another
                  // page.
                  if(theaters.getTheaters().size() < 5 ) {
                    isLoadingMoreTheaters = true;
                  } else {
                    isLoadingMoreTheaters = false;
                  }
                }

                @Override
                public void failure(RetrofitError error) {
                  // A failed later page steps mPage back, e.g. 3 to 2, and reopens paging so the
                  // next scroll retries page 3. A failed first page still attaches an empty
                  // near-me section so the list appears.
                  if (mPage > 1) {
                    mPage = mPage - 1;
                    isLoadingMoreTheaters = false;
                  } else {
                    setAdapters(new ArrayList<Theater>());
                  }
                }
              });
  }

  /**
   * No paging here: this path never clears isLoadingMoreTheaters, so scroll paging stays off
   * unless a later zip search clears it.
   */
  private void loadTheatersNearMe(String latitude, String longitude) {
    addLabelView(THEATERS_NEAR_ME);

    MoviefoneRestAdapter.getRestService()
          .getTheatersNearMe(latitude, longitude,
              "15", "10", new Callback<Theaters>() {
                @Override
                public void success(Theaters theaters, Response response) {
                  setAdapters(theaters.getTheaters());
                }

                @Override
                public void failure(RetrofitError error) {
                  setAdapters(new ArrayList<Theater>());
                }
              });
  }

  /**
   * Extends the near-me adapter in place and notifies the merge adapter so the ListView shows the
   * new rows.
   */
  private void addMoreTheatersToList(Theaters theaters) {
    mTheatersNearAdapter.addMoreTheaters(theaters.getTheaters());
    adapter.notifyDataSetChanged();
  }

  /**
   * Last step of the build. It hides the spinner and appends the near-me adapter and a bottom
   * border. Only then does it attach the merge adapter to the ListView, so nothing is listed until
   * the first near-me result or failure.
   */
  private void setAdapters(List<Theater> theaters)
  {
    mPbLoading.setVisibility(View.GONE);
    mTheatersNearAdapter =
        new TheatersListViewAdapterEditScreen(getActivity(), theaters,THEATERS_NEAR_ME,this);
    adapter.addAdapter(mTheatersNearAdapter);
    addBorderBottom();
    mLvTheaters.setAdapter(adapter);
  }

  @Subscribe
  public void refreshTheatersEvent(MyTheaterAdded theater) {
    if (mMyTheatersAdapter == null) return; // still waiting for a location fix: no list yet
    // Re-reads saved theaters and toggles the not-found view to match. onResume posts this event,
    // so theaters saved in another screen show up on return.
    List<Theater> theaters = getMyTheaters();
    if (theaters == null) {
      theaters = new ArrayList<>();
      adapter.setActive(noFoundView,true);
    } else {
      adapter.setActive(noFoundView, false);
    }
    mMyTheatersAdapter.refreshList(theaters);
    adapter.notifyDataSetChanged();
  }

  @Subscribe
  public void getZipCodeSubmited(ZipCodeSearchSubmitedFromEdit zipSubmited) {
    // Replaces the near-me rows with page 1 of the new zip code instead of rebuilding the
    // sections. Paging stays blocked until the response applies the same under-5 rule.
    mZipCode = zipSubmited.getQuery();
    if (mTvZipCodeLabel != null) {
      mTvZipCodeLabel.setText(mZipCode);
    }
    mPbLoading.setVisibility(View.VISIBLE);
    mPage = 1;
    isLoadingMoreTheaters = true;
    MoviefoneRestAdapter.getRestService()
        .getTheatersNearMeByZipCode(mZipCode, "15", "10", 1,
            new Callback<Theaters>() {
              @Override
              public void success(Theaters theaters, Response response) {
                mPbLoading.setVisibility(View.GONE);
                mTheatersNearAdapter.refreshList(theaters.getTheaters());
                adapter.notifyDataSetChanged();
                isLoadingMoreTheaters = theaters.getTheaters().size() < 5;
              }

              @Override
              public void failure(RetrofitError error) {
                mPbLoading.setVisibility(View.GONE);
              }
            });
  }

  @Override public void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);
    // Registering before posting lets this fragment receive its own MyTheaterAdded event and
    // reload saved theaters.
    BusProvider.getInstance().post(new MyTheaterAdded());
  }

  @Override public void onPause() {
    super.onPause();
    // Unregistering here keeps bus events from reaching a paused fragment.
    BusProvider.getInstance().unregister(this);
  }

  @Override public void onLocationChanged(Location location) {
    super.onLocationChanged(location);
    // A saved or submitted zip code takes priority, so location updates are ignored once one
    // exists.
    if(mZipCode == null) {
      String latitude = Double.toString(location.getLatitude());
      String longitude = Double.toString(location.getLongitude());
      setMyTheaters(latitude,longitude);
    }
  }

  /**
   * Stores the chosen theater's id, name and object in Preferences; the adapter's saveTheater
   * callback delegates here.
   */
  public void setTheater(Theater theater) {
    Preferences prefs = new Preferences(getActivity());
    prefs.setTheaterId(theater.getId());
    prefs.setTheaterName(theater.getName());
    prefs.setTheaterSelected(theater);
  }
}
