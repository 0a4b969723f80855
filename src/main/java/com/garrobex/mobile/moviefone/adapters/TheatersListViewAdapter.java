/*
 * Binds a list of Theater objects to list rows, showing name, street, a "city, state postal" line
 * and the distance rounded to one decimal. For each row it asks MyTheatersDataSource whether the
 * theater is a favorite and sets the heart icon to match. Tapping the heart saves the theater
 * through a new data source, sets the icon from the result, then posts MyTheaterAdded on the
 * shared bus. Tapping the row opens TheaterDetailActivity with the theater attached. The adapter
 * shows the list it was given by reference, and neither refreshList nor addMoreTheaters calls
 * notifyDataSetChanged, so the caller must trigger the redraw.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.TheaterDetailActivity;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;

import java.math.BigDecimal;
import java.util.List;

public class TheatersListViewAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Held by reference and indexed by getCount, getItem and getView, so changes made to it from
     * outside show up on the next redraw.
     */
    List<Theater> mMyTheaters = null;

    /**
     * Read only by getItemId: 0 gives id 0, and any other value gives id 1.
     */
    int mType = 0;

    /**
     * Reused for every favorite lookup; checkIsFavorite opens and closes it around each query.
     */
    private MyTheatersDataSource mDataSource;

    public TheatersListViewAdapter(Context mContext, List<Theater> myTheaters, int type) {
        this.mContext = mContext;
        mMyTheaters = myTheaters;
        mType = type;
        mDataSource = new MyTheatersDataSource(mContext);

    }

    @Override
    public int getCount() {
        return mMyTheaters.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyTheaters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share one id, chosen only by mType.
        if (mType == 0)
            return 0L;
        else
            return 1L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        int theaterId = mMyTheaters.get(position).getId();
        // Runs on every bind, including recycled rows, so each visible row costs one open, query
        // and close while scrolling.
        boolean isFavorite = checkIsFavorite(theaterId);

        String name = mMyTheaters.get(position).getName();
        // "2.25" becomes "2.3" plus the miles string resource; an unparsable value gives "" and
        // leaves only the resource text.
        String distance = getRoundedMiles(mMyTheaters.get(position).getMiles()) + mContext.getString(R.string.miles);
        String street = mMyTheaters.get(position).getAddress().getStreet();
        String city = mMyTheaters.get(position).getAddress().getCity();
        String state = mMyTheaters.get(position).getAddress().getState();
        String postalCode = mMyTheaters.get(position).getAddress().getPostalCode();
        final String statePostal = city + ", " + state + " " + postalCode;

        // Inflates only when there is no recycled view; the ViewHolder stored as the tag lets
        // later binds skip findViewById.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_theaters_search, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivHeart = (ImageView) row.findViewById(R.id.iv_item_theater_heart);
            viewHolder.tvTheaterName = (TextView) row.findViewById(R.id.tv_item_theater_name);
            viewHolder.tvTheaterAddress = (TextView) row
                    .findViewById(R.id.tv_item_theater_address);
            viewHolder.tvTheaterZipCode = (TextView) row
                    .findViewById(R.id.tv_item_theater_state_zip);
            viewHolder.tvTheaterDistance = (TextView) row
                    .findViewById(R.id.tv_item_theater_distance);
            viewHolder.rlTheaterContainer = (RelativeLayout) row.findViewById(R.id.rl_theater_item_container);
            viewHolder.llDivider = (LinearLayout) row.findViewById(R.id.ll_divider_theater);
            row.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) row.getTag();

        // Both branches are needed because a recycled row still shows the icon of the theater it
        // held before.
        if (isFavorite) {
            viewHolder.ivHeart.setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
        } else {
            viewHolder.ivHeart.setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
        }

        viewHolder.ivHeart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyTheatersDataSource myData = new MyTheatersDataSource(mContext);
                myData.open();
                // A result of 0 shows the unselected icon and any other value shows the filled
                // heart.
                int result = myData.saveMyTheater(mMyTheaters.get(position));
                if (result == 0)
                    viewHolder.ivHeart
                            .setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                else {
                    viewHolder.ivHeart
                    .setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
                }
                myData.close();

                // Runs after the data source is closed, so listeners see the saved state.
                refreshFavoritesList();
            }
        });
        viewHolder.tvTheaterName.setText(name);
        viewHolder.tvTheaterDistance.setText(distance);
        viewHolder.tvTheaterAddress.setText(street);
        viewHolder.tvTheaterZipCode.setText(statePostal);

        // Only the last row hides its divider; the else branch restores it on a recycled row that
        // was previously last.
        if (mMyTheaters.size()-1 == position) {
        	viewHolder.llDivider.setVisibility(View.GONE);
        } else {
        	viewHolder.llDivider.setVisibility(View.VISIBLE);
        }
        
        viewHolder.rlTheaterContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TheaterDetailActivity.class);
				// Needed for startActivity to succeed when mContext is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("theater",mMyTheaters.get(position));
				mContext.startActivity(intent);
			}
		});
        return row;
    }

    static class ViewHolder {
        public ImageView ivHeart;

        public TextView tvTheaterName;

        public TextView tvTheaterAddress;

        public TextView tvTheaterZipCode;

        public TextView tvTheaterDistance;
        
        public LinearLayout llDivider;
        
        public RelativeLayout rlTheaterContainer;
    }

    /**
     * Only swaps the reference; the view updates after notifyDataSetChanged is called.
     */
    public void refreshList(List<Theater> theaters) {
        mMyTheaters = theaters;
    }

    /**
     * Appends into the list currently held, which is the caller's own list object.
     */
    public void addMoreTheaters(List<Theater> theaters) {
        mMyTheaters.addAll(theaters);

    }

    /**
     * The adapter is registered on the bus only for the duration of the post.
     */
    private void refreshFavoritesList() {
        BusProvider.getInstance().register(this);
        BusProvider.getInstance().post(new MyTheaterAdded());
        BusProvider.getInstance().unregister(this);
    }

    private boolean checkIsFavorite(int theaterId) {
        mDataSource.open();
        boolean isFavorite = mDataSource.getTheaterById(theaterId);
        mDataSource.close();
        return isFavorite;

    }
    /**
     * "12" gives "12.0"; "2.25" rounds half-up to 2.3; null or non-numeric input is caught and
     * gives "".
     */
    private String getRoundedMiles(String miles) {
    	String milesRoundedString = "";
    	try{
    	Double milesDouble = Double.parseDouble(miles);
    	Double roundedMiles = BigDecimal.valueOf(milesDouble).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
    	milesRoundedString = roundedMiles.toString();
    	}catch(Exception e) {
    		
    	}
    	return milesRoundedString;
    }
}
