/*
 * Lists location strings as rows, inflating a fresh locationrow layout on every getView call
 * without reusing convertView. The first entry is shown as the current location and the rest as
 * searched places.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

	private final Activity mContext;
	private final List<String> mLocations;

	public LocationAdapter(Activity context, List<String> locations) {
		mContext = context;
		mLocations = locations;
	}
	
	@Override
	public int getCount() {
		return mLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String currentLocation = mLocations.get(position);
		View locationRow = mContext.getLayoutInflater().inflate(R.layout.locationrow, null);
		TextView title = (TextView) locationRow.findViewById(R.id.Title);
		ImageView image = (ImageView) locationRow.findViewById(R.id.LocImage);

		title.setText("Movies Near " + currentLocation);

		// Row 0 shows the bare location with the my-location icon. Other rows read "Movies Near "
		// plus the location, for example "Movies Near Austin", with the search icon.
		if (position == 0) {
			title.setText(currentLocation);
			image.setImageResource(android.R.drawable.ic_menu_mylocation);
		} else {
			title.setText("Movies Near " + currentLocation);
			image.setImageResource(android.R.drawable.ic_search_category_default);
		}

		return locationRow;
	}
}
