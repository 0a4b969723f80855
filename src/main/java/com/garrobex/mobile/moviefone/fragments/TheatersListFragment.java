/*
 * Shows one scrolling list with two sections: favorite theaters read from a local data source,
 * then theaters near the user, all joined in a single MergeAdapter with label, border and
 * placeholder rows. The near section is filled from paged REST calls by latitude and longitude.
 * Scrolling to the end asks for the next page, and isLoadingMoreTheaters and mPage gate and track
 * the paging. A zip search that arrives on the event bus clears the near section, geocodes the
 * zip, saves it as a recent search, recomputes favorite distances and reloads page 1 in refresh
 * mode. Drag gestures post events that hide or show a view-switch button.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.TheatersListViewAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.HideChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ShowChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeSearchSubmited;
import com.garrobex.mobile.moviefone.models.AddressComponent;
import com.garrobex.mobile.moviefone.models.ResultZipcodeSearch;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheatersListFragment extends LocationBaseFragment {

    public static final String TAG_THEATERS_LIST_FRAGMENT = "tag_thaters_list_fragment";
    /**
     * Section ids used twice: addLabelView uses them to pick the header text, and
     * TheatersListViewAdapter uses them as its mode.
     */
    public static final int MY_THEATERS = 0;
    public static final int THEATERS_NEAR_ME = 1;

    /**
     * Set by ButterKnife.inject in onCreateView through the generated injector, which throws if
     * the id is missing from the layout.
     */
    @InjectView(R.id.lv_theaters_list)
    ListView mLvTheaters;
    @InjectView(R.id.pg_loading_theaters)
    ProgressBar mPbLoading;
    /**
     * Placeholder row inside the favorites section. It is shown only when the data source returns
     * null.
     */
    private View noFoundView;
    private MyTheatersDataSource mDataSource;
    private List<Theater> mMyTheaters;
    private List<Theater> mNearTheaters;
    /**
     * Coordinates start from Preferences in setMyTheaters and are replaced by geocoded values
     * after a zip search. Paging requests read them.
     */
    double mLatitude;
    double mLongitude;
    private Preferences mPreferences;
    private TheatersListViewAdapter mTheatersNearAdapter;
    private TheatersListViewAdapter mMyTheatersAdapter;
    /**
     * Placeholder row inside the near section. It is added inactive and switched on when the near
     * list comes back empty or geocoding fails.
     */
    private View mNoTheatersNearView;
    /**
     * Starts true, so the scroll listener requests nothing until a page of at least 10 theaters
     * arrives. It is also true while a request is in flight and after a short page.
     */
    private boolean isLoadingMoreTheaters = true;
    /**
     * Page of the latest near-me request. It is set when each load starts and stepped back when a
     * later page fails, so the next scroll retries that page.
     */
    private int mPage = 1;
    /**
     * Rows appear in the order they are added: favorites label, favorites placeholder, favorites
     * adapter, border, near label, near placeholder, near adapter, closing border.
     */
    private MergeAdapter adapter;
    private TextView mTvZipCodeLabel;
    private String mZipCode;
    private Location mLocationFromZipCode = new Location("");

    public static TheatersListFragment getInstance(){
        return new TheatersListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsNeedMakeLocationRequest(false);
        // Stays registered until onDestroy, so MyTheaterAdded and ZipCodeSearchSubmited events
        // reach the handlers below for the fragment's whole lifetime.
        BusProvider.getInstance().register(this);
        mPreferences = new Preferences(getActivity());
        // Stored zip shown next to the near-section header.
        mZipCode = mPreferences.getMyLocation();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theater_list, container, false);
        // Must run before onViewCreated, which uses mLvTheaters straight away.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The data source is opened and closed around each query instead of being held open.
        mDataSource = new MyTheatersDataSource(mActivity);
        noFoundView = getActivity().getLayoutInflater().inflate(R.layout.view_theaters_not_found, null, false);
        LinearLayout container = (LinearLayout) noFoundView.findViewById(R.id.ll_no_favorite_container);
        container.setBackgroundResource(R.drawable.border_side_only);
        // A fresh MergeAdapter is made each time the view is created. setMyTheaters fills it, and
        // setAdapters attaches it to the list.
        adapter = new MergeAdapter();
        mNoTheatersNearView = LayoutInflater.from(mActivity).inflate(R.layout.view_no_theaters_near, null, false);
        setMyTheaters();
        mLvTheaters.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The button is hidden while a finger drags the list and shown again for fling and
                // idle states.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    BusProvider.getInstance().post(new HideChangeViewTheatersButton());
                } else {
                    BusProvider.getInstance().post(new ShowChangeViewTheatersButton());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(!isLoadingMoreTheaters){
                    // Load the next page once the end of the list is reached
                    if(firstVisibleItem + visibleItemCount == totalItemCount){
                        mPbLoading.setVisibility(View.VISIBLE);
                        isLoadingMoreTheaters = true;
                        loadTheatersNearMe(Double.toString(mLatitude), Double.toString(mLongitude), mPage + 1, false);
                    }
                }

            }
        });
    }

    @Override
    public void onLocationStateChanged(int event) {

    }

    /**
     * For the near section the favorites border is added before the header. The header's zip
     * TextView is kept in mTvZipCodeLabel so getZipCodeSubmited can update it. Callers add the
     * near header only for a first page, so it appears once.
     */
    private void addLabelView(int labelType){
        View view =  getActivity().getLayoutInflater().inflate(R.layout.separator_list_theaters, null, false);
        TextView seperator = (TextView) view.findViewById(R.id.tv_label);
        if(labelType == MY_THEATERS){
            seperator.setText(getString(R.string.my_theaters).toUpperCase());
        } else if(labelType == THEATERS_NEAR_ME){
            View bottomView =  mActivity.getLayoutInflater().inflate(R.layout.view_border_bottom_theaters_list, null, false);
            adapter.addView(bottomView);

            seperator.setText(getString(R.string.theaters_near_me).toUpperCase());
            mTvZipCodeLabel = (TextView) view.findViewById(R.id.tv_zip_code_theater_label);
            mTvZipCodeLabel.setVisibility(View.VISIBLE);
            mTvZipCodeLabel.setText(mZipCode);
        }
        adapter.addView(view);
    }

    /**
     * Passes true as the MergeAdapter enabled flag for this closing border row, unlike the
     * single-argument addView used for the other rows.
     */
    private void addBorderBottom(){
        View bottomView =  mActivity.getLayoutInflater().inflate(R.layout.view_border_bottom_theaters_list, null, false);
        adapter.addView(bottomView, true);
    }

    /**
     * Opens the data source, reads every favorite and closes it. A null result is treated by
     * callers as having no favorites.
     */
    private List<Theater> getMyTheaters(){
        mDataSource.open();
        List<Theater> theaters = mDataSource.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
        mDataSource.close();
        return theaters;
    }

    private void setMyTheaters(){

        mLatitude = mPreferences.getLatitude();
        mLongitude = mPreferences.getLongitude();
        addLabelView(MY_THEATERS);
        // Get my theaters list from database and set them to the adapter
        mMyTheaters = getMyTheaters();
        // The placeholder goes in active. Only a null list leaves it visible, while any non-null
        // list, even an empty one, hides it.
        adapter.addView(noFoundView);
        if(mMyTheaters == null){
            mMyTheaters = new ArrayList<>();
        }else {
            adapter.setActive(noFoundView, false);
        }

        mMyTheatersAdapter = new TheatersListViewAdapter(getActivity(),mMyTheaters, MY_THEATERS);
        adapter.addAdapter(mMyTheatersAdapter);
        // Without location services the theaters near list is shown empty
        if(!checkIfLocationAreEnabled()){
            addLabelView(THEATERS_NEAR_ME);
            adapter.addView(mNoTheatersNearView, false);
            setAdapters(new ArrayList<Theater>());

        } else {
            // Make a request for theaters near me

            loadTheatersNearMe(Double.toString(mLatitude), Double.toString(mLongitude), mPage, false);

        }
    }

    private void loadTheatersNearMeByZipCoade(int page){
        mPage = page;
        if(mPage == 1) {
            addLabelView(THEATERS_NEAR_ME);
            adapter.addView(mNoTheatersNearView, false);
        }
        MoviefoneRestAdapter.getRestService().getTheatersNearMeByZipCode(mZipCode, "30", "10", page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                mPbLoading.setVisibility(View.GONE);

                if(mPage > 1){
                    addMoreTheatersToList(theaters);
                } else {
                    setAdapters(theaters.getTheaters());
                }

                if(theaters.getTheaters().size() < 10){
                    isLoadingMoreTheaters = true;
                }else {
                    isLoadingMoreTheaters = false;
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Works in two modes. With isSearchZipCodeChanged false it does normal paging, and page 1 adds
     * the near header. With it true it refreshes the near adapter that already exists, after a zip
     * search.
     */
    private void loadTheatersNearMe(String lat, String lng, int page, final boolean isSearchZipCodeChanged){
        mPage = page;
        if(mPage == 1 && !isSearchZipCodeChanged) {
            addLabelView(THEATERS_NEAR_ME);
            adapter.addView(mNoTheatersNearView, false);
        }
        // getDate supplies today's date, and every page uses the coordinates passed in.
        MoviefoneRestAdapter.getRestService().getTheatersNearMeWithPageAndDate(getDate(), lat, lng, "30", "25", page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                mPbLoading.setVisibility(View.GONE);
                // In refresh mode the near adapter's contents are replaced. The empty placeholder
                // and the paging flag are then set from the size of this page alone.
                if(isSearchZipCodeChanged) {
                    mTheatersNearAdapter.refreshList(theaters.getTheaters());
                    adapter.notifyDataSetChanged();
                    // Show or hide center mesage when this list is empty
                    if (theaters.getTheaters().size() == 0) {
                        adapter.setActive(mNoTheatersNearView, true);
                        isLoadingMoreTheaters = true;
                    } else {
                        adapter.setActive(mNoTheatersNearView, false);
                        isLoadingMoreTheaters = false;
                    }
                }else {
                    if(mPage > 1){
                        addMoreTheatersToList(theaters);
                    } else if(mTheatersNearAdapter == null){
                        setAdapters(theaters.getTheaters());
                    } else {
                        // A zip search already owns the near-me section.
                        return;
                    }

                    // Fewer than 10 results ends paging. For example, 25 results leaves the flag
                    // false so scrolling can load more, while 7 sets it true and stops.
                    if(theaters.getTheaters().size() < 10){
                        isLoadingMoreTheaters = true;
                    }else {
                        isLoadingMoreTheaters = false;
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                mPbLoading.setVisibility(View.GONE);
                // When a later page fails, mPage steps back and the flag is re-enabled, so the
                // next scroll to the end asks for the same page again.
                if(mPage > 1){
                    mPage--;
                    isLoadingMoreTheaters = false;
                } else if(!isSearchZipCodeChanged && mTheatersNearAdapter == null){
                    setAdapters(new ArrayList<Theater>());
                }
                Toast.makeText(mActivity, "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends to the near adapter, then notifies the merge adapter so the list's row count
     * changes.
     */
    private void addMoreTheatersToList(Theaters theaters){
        mTheatersNearAdapter.addMoreTheaters(theaters.getTheaters());
        adapter.notifyDataSetChanged();

    }

    /**
     * Appends the near adapter and its closing border after whatever the merge adapter already
     * holds, so it must run after the near header has been added.
     */
    private void setAdapters(List<Theater> nearTheaters){
        mPbLoading.setVisibility(View.GONE);
        mTheatersNearAdapter = new TheatersListViewAdapter( getActivity(),nearTheaters, THEATERS_NEAR_ME);
        adapter.addAdapter(mTheatersNearAdapter);
        addBorderBottom();
        // The list has no adapter until this runs, after the first near-me response or failure,
        // an early zip search, or on the no-location path.
        mLvTheaters.setAdapter(adapter);
        // An empty list, such as the no-location path or a failed first load, shows the near
        // placeholder.
        if(nearTheaters.size() == 0){
            adapter.setActive(mNoTheatersNearView, true);
        }else {
            adapter.setActive(mNoTheatersNearView, false);
        }

    }

    @Subscribe
    public void refreshTheatersEvent(MyTheaterAdded theater){

        // When a theater favorite is changed, it need update my theaters list
        List<Theater> myTheaters = getMyTheaters();
        if(myTheaters == null) {
            myTheaters = new ArrayList<>();
            adapter.setActive(noFoundView, true);
        }else {
            adapter.setActive(noFoundView, false);
        }
        mMyTheatersAdapter.refreshList(myTheaters);
        adapter.notifyDataSetChanged();


    }

    /**
     * Blocks paging, shows the spinner and clears the near-me list until coordinates for the new
     * zip arrive. Requires the zip label to exist already; creates the near-me adapter if missing.
     */
    @Subscribe
    public void getZipCodeSubmited(ZipCodeSearchSubmited zipSubmited){

        // If no near section exists yet, for example because the first near-me response is still
        // pending, an empty one is built now. That later response then finds a non-null adapter
        // and returns without touching the list.
        if(mTheatersNearAdapter == null){
            setAdapters(new ArrayList<Theater>());
        }
        isLoadingMoreTheaters = true;
        mPbLoading.setVisibility(View.VISIBLE);
        adapter.setActive(mNoTheatersNearView, false);
        mZipCode = zipSubmited.getQuery();
        // When zip is changed, it needs refresh near theaters list
        mTheatersNearAdapter.refreshList(new ArrayList<Theater>());
        // And when zip is changed, it needs refresh my theaters distance
        mMyTheaters = getMyTheaters();
        adapter.notifyDataSetChanged();
        // get latitude and longitude for this zip code
        getLatitudeAndLongitudeFromGoogle(mZipCode);
        // The label shows the new zip at once, before the geocoding result arrives.
        mTvZipCodeLabel.setText(mZipCode);

    }

    private void getLatitudeAndLongitudeFromGoogle(String zipCode){
        MoviefoneRestAdapter.getZipCodeSearchService().getZipcodesSearch(zipCode, false, new Callback<ZipcodeSearch>() {
            @Override
            public void success(ZipcodeSearch zipcodeSearch, Response response) {

                // Any exception lands here, including an empty results list at get(0), and shows
                // the toast. A network failure is handled in failure.
                try {
                    // Uses the first result only.
                    mLatitude = zipcodeSearch.getResults().get(0).getGeometry().getLocation().getLat();
                    mLongitude = zipcodeSearch.getResults().get(0).getGeometry().getLocation().getLng();

                    String latString = Double.toString(mLatitude);
                    String lngString = Double.toString(mLongitude);
                    // Text longer than 9 characters is cut to 9, with the sign and the point
                    // counted. For example, 34.0522349 becomes 34.052234, while -118.2436 is
                    // exactly 9 and is left as it is.
                    if (latString.length() > 9) {
                        latString = latString.substring(0, 9);
                        mLatitude = Double.parseDouble(latString);
                    }

                    if (lngString.length() > 9) {
                        lngString = lngString.substring(0, 9);
                        mLongitude = Double.parseDouble(lngString);
                    }


                    // The address string, the zip and the coordinates are saved as a recent search
                    // before distances are refreshed and the near list is reloaded.
                    String address = getAddress(zipcodeSearch);
                    saveRecentZipCodeSearch(mZipCode, address, mLatitude, mLongitude);

                    refreshDistanceOfFavorites(mLatitude, mLongitude);

                } catch (Exception e){
                    Toast.makeText(getActivity(), "Please check the zip you entered", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // The near list was cleared when the search began, so on failure the spinner is
                // hidden and the near placeholder is shown in its place.
                mPbLoading.setVisibility(View.GONE);
                adapter.setActive(mNoTheatersNearView, true);
                Toast.makeText(mActivity, "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the data source for this single write and closes it afterwards.
     */
    private void saveRecentZipCodeSearch(String zipCode, String address, double latitude, double longitude){
        mDataSource.open();
        mDataSource.saveZipCodeSearch(zipCode, address, latitude, longitude);
        mDataSource.close();
    }

    /**
     * Computes the straight-line distance from the geocoded point to each favorite and writes it
     * onto the Theater as a miles string. It then pushes the list to the favorites adapter and
     * reloads near-me page 1 in refresh mode.
     */
    private void refreshDistanceOfFavorites(double latitude, double longitude){

        Location currentLocation = new Location("");
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);
        if(mMyTheaters != null) {
            for (int i = 0; i < mMyTheaters.size(); i++) {

                // Each favorite's coordinates pass through float before being widened back to
                // double.
                double lat = mMyTheaters.get(i).getLatitude().floatValue();
                double lng = mMyTheaters.get(i).getLongitude().floatValue();
                Location newLocation = new Location("");
                newLocation.setLatitude(lat);
                newLocation.setLongitude(lng);
                // Meters to miles
                double miles = currentLocation.distanceTo(newLocation) * 0.000621371;
                mMyTheaters.get(i).setMiles(Double.toString(miles));

            }
            mMyTheatersAdapter.refreshList(mMyTheaters);
        }

        // true makes loadTheatersNearMe refresh the existing near adapter instead of adding a
        // second header and section.
        boolean isSearchZipCodeChanged = true;
        final String latString = Double.toString(latitude);
        final String lngString = Double.toString(longitude);
        loadTheatersNearMe(latString, lngString, 1, isSearchZipCodeChanged);

    }

    /**
     * Today's date as eight digits, year then month then day, taken from the device clock in its
     * default time zone.
     */
    private String getDate(){
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calobj = Calendar.getInstance();
        return df.format(calobj.getTime());
    }

    /**
     * Scans every address component of the first result. postal_code and locality take the long
     * name, and administrative_area_level_1 takes the short name. A later match overwrites an
     * earlier one, and a part that is never found stays empty. For example, zip Z, city C and
     * state S give "Z - C, S", and with no locality component the result is "Z - , S".
     */
    private String getAddress(ZipcodeSearch model){
        String zip = "";
        String state = "";
        String city = "";
        for(int i = 0; i < model.getResults().get(0).getAddressComponents().size(); i++){
            List<String> types = model.getResults().get(0).getAddressComponents().get(i).getTypes();
            for (int j = 0; j < types.size(); j++){
                if(types.get(j).equals("postal_code")){
                    zip = model.getResults().get(0).getAddressComponents().get(i).getLongName();
                } else if (types.get(j).equals("locality")){
                    city = model.getResults().get(0).getAddressComponents().get(i).getLongName();
                } else if (types.get(j).equals("administrative_area_level_1")){
                    state = model.getResults().get(0).getAddressComponents().get(i).getShortName();
                }
            }
        }

        return zip + " - " + city + ", " + state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

    }
}
