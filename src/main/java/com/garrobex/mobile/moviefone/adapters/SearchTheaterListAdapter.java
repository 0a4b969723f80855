/*
 * A RecyclerView adapter that shows a list of Theater records as tappable cards. For the three
 * search tags it gives the first row a header layout and the last row a footer layout, but every
 * row, header and footer included, still binds the theater at its own index. Binding looks up
 * favorite status in MyTheatersDataSource and formats the distance. Tapping the heart saves
 * through the data source and posts MyTheaterAdded on the event bus. Tapping the card opens the
 * detail screen when a network is up, and tapping the footer opens either the theaters screen or
 * the location screen.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.activities.TheaterDetailActivity;
import com.garrobex.mobile.moviefone.activities.TheatersActivity;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.SessionM;

import java.math.BigDecimal;
import java.util.List;

public class SearchTheaterListAdapter extends RecyclerView.Adapter<SearchTheaterListAdapter.ViewHolder> {

	/**
	 * The list is held by reference, so addNewTheater and addMoreTheaters change the caller's list
	 * in place.
	 */
	private List<Theater> mTheaters;
	private Context mContext;
	/**
	 * Only TAG_FROM_SEARCH_NEAR, TAG_FROM_SEARCH_FAVORITES and TAG_FROM_SEARCH_ZIP_CODE get header
	 * or footer rows and custom margins; any other tag shows plain theater rows with no
	 * background.
	 */
	private int mTagFrom;
	/**
	 * Read only when binding, to decide whether the distance text is shown.
	 */
	private boolean mIsLocationEnabled;
	private static final int VIEW_THEATER = 0;
	private static final int VIEW_HEADER = 1;
	private static final int VIEW_FOOTER = 2;
	public static final int TAG_FROM_OTHER = 0;
	public static final int TAG_FROM_FAVORITES = 1;
	public static final int TAG_FROM_SEARCH_NEAR = 2;
	public static final int TAG_FROM_SEARCH_FAVORITES = 3;
	public static final int TAG_FROM_SEARCH_ZIP_CODE = 4;
	private Preferences mPreference;


	private MyTheatersDataSource mDataSource;
	/**
	 * Top margin in pixels, given to the first card of a list and to a card that is alone in its
	 * list.
	 */
	int margin;

	public SearchTheaterListAdapter(List<Theater> data, Context context, int tagFrom, boolean isLocationEnabled) {
		mTheaters = data;
		mContext = context;
		mTagFrom = tagFrom;
		mDataSource = new MyTheatersDataSource(mContext);
		mIsLocationEnabled = isLocationEnabled;
		margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_search_theaters_list);
		mPreference = new Preferences(context);
	}

	public void addNewTheater(Theater theater) {
		mTheaters.add(theater);
		notifyDataSetChanged();
	}

	public void addMoreTheaters(List<Theater> theaters) {
		mTheaters.addAll(theaters);
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list reference, so later add calls write into the new list rather than the old
	 * one.
	 */
	public void refreshTheaterList(List<Theater> theaters) {
		mTheaters = theaters;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		// Any view type other than theater or header falls through to the footer layout.
		if (viewType == VIEW_THEATER) {
			View v = LayoutInflater.from(mContext)
					.inflate(R.layout.item_theaters_search, parent, false);
			holder = new ViewHolder(v, VIEW_THEATER);
		} else if (viewType == VIEW_HEADER) {
			View v = LayoutInflater.from(mContext)
					.inflate(R.layout.item_theaters_top, parent, false);
			holder = new ViewHolder(v, VIEW_HEADER);
		} else{
			View v = LayoutInflater.from(mContext)
					.inflate(R.layout.item_theaters_search_last, parent, false);
			holder = new ViewHolder(v, VIEW_FOOTER);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		int type = VIEW_THEATER;

		// For 4 theaters this gives position 0 header, 1 and 2 theater, 3 footer. For 2 it gives
		// header then footer. A single theater gets only the footer layout, because position 0 is
		// checked first.
		if (mTagFrom == TAG_FROM_SEARCH_FAVORITES || mTagFrom == TAG_FROM_SEARCH_NEAR || mTagFrom == TAG_FROM_SEARCH_ZIP_CODE) {
			if (position == 0){
				type = mTheaters.size() == 1 ? VIEW_FOOTER : VIEW_HEADER;
			}else if (position == mTheaters.size()-1) {
				type = VIEW_FOOTER;
			} else {
				type = VIEW_THEATER;
			}
		}

		return type;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// The theater is re-read from mTheaters on every line here; getItemCount returns the list
		// size, so no extra rows exist for the header or footer.
		final int theaterId =  mTheaters.get(position).getId();
		final String theaterName = mTheaters.get(position).getName();
		// getRoundedMiles returns an empty string when miles is null or not a number, so the text
		// can become just the unit string; it is shown only when miles is non-null.
		final String distance = getRoundedMiles(mTheaters.get(position).getMiles()) + mContext.getString(R.string.miles);
		final String address = mTheaters.get(position).getAddress().getStreet();
		final String stateZipCode = mTheaters.get(position).getAddress().getCity() + ", " + mTheaters.get(position).getAddress().getState() + " " + mTheaters.get(position).getAddress().getPostalCode();
		// Opens and closes the database once for every bind.
		final boolean isFavorite = checkIsFavorite(theaterId);

		if(mTagFrom == TAG_FROM_SEARCH_FAVORITES || mTagFrom == TAG_FROM_SEARCH_NEAR || mTagFrom == TAG_FROM_SEARCH_ZIP_CODE){
			// A lone theater gets bordered card styling, the top margin, the divider and a visible
			// footer.
			if (mTheaters.size() == 1){
				holder.rlTheaterContainer.setBackground(mContext.getResources().getDrawable(R.drawable.card_borders));
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.rlTheaterContainer.getLayoutParams();
				params.setMargins(0, margin, 0, 0);
				holder.rlTheaterContainer.setLayoutParams(params);
				holder.llDivider.setVisibility(View.VISIBLE);
				holder.llFooterContainer.setVisibility(View.VISIBLE);
			}else{
				// The margin and the background saved in the ViewHolder are reset because a
				// recycled view may still carry the single-card styling.
				if(position == mTheaters.size()-1){
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.rlTheaterContainer.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					holder.rlTheaterContainer.setLayoutParams(params);
					holder.rlTheaterContainer.setBackground(holder.defaultContainerBackground);
					// Only a favorites search shows the footer on the last row; near and zip-code
					// searches hide it.
					if (mTagFrom == TAG_FROM_SEARCH_FAVORITES){
						holder.llDivider.setVisibility(View.VISIBLE);
						holder.llFooterContainer.setVisibility(View.VISIBLE);
					}else{
						holder.llFooterContainer.setVisibility(View.GONE);
					}
				}else if(position == 0){
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.rlTheaterContainer.getLayoutParams();
					params.setMargins(0, margin, 0, 0);
					holder.rlTheaterContainer.setLayoutParams(params);
				}else{
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.rlTheaterContainer.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					holder.rlTheaterContainer.setLayoutParams(params);
				}
			}
		}else{
			holder.rlTheaterContainer.setBackground(null);
		}

		// The theaters screen opens only when a location is available and the stored location
		// status is on; otherwise the location screen opens.
		holder.llFooterContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkIfLocationAreEnabled() && mPreference.getLocationStatus()) {
					openTheatersActivity();
				} else {
					openLocationActivity();
				}
			}
		});

		if (isFavorite) {
			holder.ivHeart.setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
		} else {
			holder.ivHeart.setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
		}

		holder.tvTheaterName.setText(theaterName);

			// The distance stays blank when miles is missing or location was off when the adapter
			// was built.
			if (mTheaters.get(position).getMiles() != null) {
				if (mIsLocationEnabled) {
					holder.tvTheaterDistance.setText(distance);
				} else {
					holder.tvTheaterDistance.setText("");
				}
			} else {
				holder.tvTheaterDistance.setText("");
			}
			holder.tvTheaterAddress.setText(address);
			holder.tvTheaterState.setText(stateZipCode);

		holder.ivHeart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh data source is opened for each tap instead of the shared mDataSource.
				MyTheatersDataSource dataSource = new MyTheatersDataSource(mContext);
				dataSource.open();
				// position is captured when the row is bound, so the tap acts on whatever theater
				// sits at that index in mTheaters at tap time.
				int result = dataSource.saveMyTheater(mTheaters.get(position));
				dataSource.close();
				// A result of 0 shows the empty heart; any other value shows the filled heart and,
				// when the points preference is on, logs a "favorite" action with SessionM.
				if (result == 0) {
					holder.ivHeart.setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
				} else {
					if (new Preferences(mContext).getmPoints()) {
						SessionM.getInstance().logAction("favorite");
					}
					holder.ivHeart.setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
				}
				// Other screens learn that the saved theaters changed through the bus event.
				refreshMyTheatersList();
			}
		});

		holder.rlTheaterContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked first; with no active or connecting network a toast is
				// shown and no screen opens.
				final ConnectivityManager cm =
						(ConnectivityManager) (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					Intent iur = new Intent(mContext, TheaterDetailActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
					// Activity.
					iur.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The Theater is cast to Parcelable and sent under the "theater" key for
					// TheaterDetailActivity.
					iur.putExtra("theater", (Parcelable) mTheaters.get(position));
					mContext.startActivity(iur);
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.check_network), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mTheaters.size();
	}

	/**
	 * The adapter is registered on the bus only for the length of this post, then unregistered.
	 */
	private void refreshMyTheatersList() {
		BusProvider.getInstance().register(this);
		MyTheaterAdded addTheater = new MyTheaterAdded();
		BusProvider.getInstance().post(addTheater);
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * The same view lookups run for all three layouts; the viewType argument is not used.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivHeart;
		TextView tvTheaterName;
		TextView tvTheaterDistance;
		TextView tvTheaterAddress;
		TextView tvTheaterState;
		RelativeLayout rlTheaterContainer;
		Drawable defaultContainerBackground;

		LinearLayout llFooterContainer;
		LinearLayout llDivider;
		TextView tvFooterTitle;

		public ViewHolder(View view, int viewType) {
			super(view);
			ivHeart = (ImageView) view.findViewById(R.id.iv_item_theater_heart);
			tvTheaterName = (TextView) view.findViewById(R.id.tv_item_theater_name);
			tvTheaterDistance = (TextView) view.findViewById(R.id.tv_item_theater_distance);
			tvTheaterAddress = (TextView) view.findViewById(R.id.tv_item_theater_address);
			tvTheaterState = (TextView) view.findViewById(R.id.tv_item_theater_state_zip);
			rlTheaterContainer = (RelativeLayout) view.findViewById(R.id.rl_theater_item_container);
			// The background is captured when the holder is created so recycled rows can restore
			// it after bordered styling.
			defaultContainerBackground = rlTheaterContainer.getBackground();
			llFooterContainer = (LinearLayout) view.findViewById(R.id.ll_footer_container);
			tvFooterTitle = (TextView) view.findViewById(R.id.tv_footer_title);
			llDivider = (LinearLayout) view.findViewById(R.id.ll_divider_theater);
		}
	}

	/**
	 * Reports whether the id is present in the saved-theaters store, opening and closing the data
	 * source around the query.
	 */
	private boolean checkIsFavorite(int theaterId) {
		mDataSource.open();
		boolean isFavorite = mDataSource.getTheaterById(theaterId);
		mDataSource.close();
		return isFavorite;
	}

	private void openTheatersActivity() {
		Intent intent = new Intent(mContext, TheatersActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void openLocationActivity() {
		Intent intent = new Intent(mContext, MyLocationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Rounds to one decimal, with halves going up: "2.35" gives "2.4" and "3" gives "3.0". A null
	 * or unparsable value is caught and yields an empty string.
	 */
	private String getRoundedMiles(String miles) {
		String milesRoundedString = "";
		try {
			Double milesDouble = Double.parseDouble(miles);
			Double roundedMiles = BigDecimal.valueOf(milesDouble).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			milesRoundedString = roundedMiles.toString();
		} catch (Exception e) {
		}

		return milesRoundedString;
	}

	/**
	 * With current location selected, returns true only if the network or GPS provider is enabled.
	 * Otherwise it returns true when a saved location exists.
	 */
	public boolean checkIfLocationAreEnabled() {
		boolean locationOn = false;
		if (mPreference.getIsCurrentLocationSelected()) {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				locationOn = true;
		} else if (mPreference.getMyLocation() != null) {
			locationOn = true;
		}
		return locationOn;
	}

}
