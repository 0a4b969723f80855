/*
 * Binds theaters to radio-button rows on an edit screen, where at most one row is checked.
 * mCheckedPosition holds the chosen index, and getView checks the radio only on that row. A click
 * on the row container is passed on to the radio. When a radio becomes checked, the adapter takes
 * the position from the radio's tag, passes the theater to the listener's saveTheater and redraws
 * all rows. It then calls resetDatainAlternateList with this adapter's mType.
 * resetCurrentSelectedPosition clears the choice but does not redraw.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;

import java.math.BigDecimal;
import java.util.List;

public class TheatersListViewAdapterEditScreen extends BaseAdapter {

	/**
	 * -1 means nothing is checked; it never equals a row position, which starts at 0.
	 */
	private int mCheckedPosition = -1;
	
    Context mContext;

    private MyTheatersDataSource mDataSource;

    List<Theater> mMyTheaters = null;

    int mType = 0;
    
    private OnTheaterSelectedListener mOnTheaterSelectedListener;
    /**
     * Both methods run only when a radio turns checked: saveTheater first, then
     * resetDatainAlternateList.
     */
    public interface OnTheaterSelectedListener {
    	public void saveTheater(Theater theaterSelected);
    	public void resetDatainAlternateList(int type);
    }
   

    public TheatersListViewAdapterEditScreen(Context mContext, List<Theater> myTheaters, int type, OnTheaterSelectedListener onTheaterSelectedListener) {
        this.mContext = mContext;
        mMyTheaters = myTheaters;
        mType = type;
        mDataSource = new MyTheatersDataSource(mContext);
        mOnTheaterSelectedListener = onTheaterSelectedListener;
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
       

        String name = mMyTheaters.get(position).getName();
        // Turned into a string here and parsed back in getRoundedMiles, which also appends the "
        // mi" unit.
        String distance = ""+ mMyTheaters.get(position).getMiles();
        String street = mMyTheaters.get(position).getAddress().getStreet();
        String city = mMyTheaters.get(position).getAddress().getCity();
        String state = mMyTheaters.get(position).getAddress().getState();
        String postalCode = mMyTheaters.get(position).getAddress().getPostalCode();
        final String statePostal = city + ", " + state + " " + postalCode;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_theaters_search_edit, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivRadio = (RadioButton) row.findViewById(R.id.iv_item_theater_radiobutton);
            viewHolder.tvTheaterName = (TextView) row.findViewById(R.id.tv_item_theater_name);
            viewHolder.tvTheaterAddress = (TextView) row
                    .findViewById(R.id.tv_item_theater_address);
            viewHolder.tvTheaterZipCode = (TextView) row
                    .findViewById(R.id.tv_item_theater_state_zip);
            viewHolder.tvTheaterDistance = (TextView) row
                    .findViewById(R.id.tv_item_theater_distance);
            viewHolder.rlTheaterContainer = (RelativeLayout) row.findViewById(R.id.rl_theater_item_container);

            row.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) row.getTag();
        viewHolder.tvTheaterName.setText(name);
        viewHolder.tvTheaterDistance.setText(getRoundedMiles(distance));
        viewHolder.tvTheaterAddress.setText(street);
        viewHolder.tvTheaterZipCode.setText(statePostal);
        // The tag holds this row's current position and theater, and the checked-change listener
        // reads them from it.
        viewHolder.ivRadio.setTag(new TagRadioButton(position,mMyTheaters.get(position)));
        // The listener is cleared before setChecked, so setting the checked state while binding
        // does not fire a save or a redraw.
        viewHolder.ivRadio.setOnCheckedChangeListener(null);
        // The else branch unchecks recycled rows that were checked for an earlier position.
        if(mCheckedPosition == position) {
        	viewHolder.ivRadio.setChecked(true);
        } else {
        	viewHolder.ivRadio.setChecked(false);
        }

        final RadioButton radioButton = viewHolder.ivRadio;
        viewHolder.rlTheaterContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A RadioButton click only checks and never unchecks, so tapping the row that is
				// already selected fires no change.
				radioButton.performClick();
			}
		});
        
        viewHolder.ivRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking is ignored; the selection moves only when another row becomes
				// checked.
				if (isChecked) {
					TagRadioButton tagRadioButton = (TagRadioButton) viewHolder.ivRadio.getTag();
					mCheckedPosition = tagRadioButton.position;
					mOnTheaterSelectedListener.saveTheater(tagRadioButton.theaterSelected);
				    // Rebinds every row so the row that was checked before is drawn unchecked.
				    notifyDataSetChanged();
				    mOnTheaterSelectedListener.resetDatainAlternateList(mType);
				} 
				
				
			}
		});
        

        return row;
    }

    /**
     * The caller must call notifyDataSetChanged for the cleared selection to show.
     */
    public void resetCurrentSelectedPosition() {
    	mCheckedPosition = -1;
    }
    
    static class ViewHolder {
        public RadioButton ivRadio;

        public TextView tvTheaterName;

        public TextView tvTheaterAddress;

        public TextView tvTheaterZipCode;

        public TextView tvTheaterDistance;
        
        public RelativeLayout rlTheaterContainer;
    }

    public void refreshList(List<Theater> theaters) {
        mMyTheaters = theaters;
    }

    /**
     * Appends into the list currently held, which is the caller's own list object.
     */
    public void addMoreTheaters(List<Theater> theaters) {
        mMyTheaters.addAll(theaters);

    }

    private void refreshFavoritesList() {
        BusProvider.getInstance().register(this);
        BusProvider.getInstance().post(new MyTheaterAdded());  
    }



    /**
     * "0.05" gives "0.1 mi"; "1234.56" rounds to 1234.6, is over 999 and is raised to "1235.0 mi";
     * bad input gives " mi".
     */
    private String getRoundedMiles(String miles) {
    	String milesRoundedString = "";
    	try{
    	Double milesDouble = Double.parseDouble(miles);
    	Double roundedMiles = BigDecimal.valueOf(milesDouble).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
    	// The test uses the unrounded value, and ceil then drops the decimal for distances over
    	// 999.
    	if(milesDouble > 999)  {
    		roundedMiles = Math.ceil(roundedMiles);
    	}
    	milesRoundedString = roundedMiles.toString();
    	}catch(Exception e) {
    		
    	}
    	return milesRoundedString + " mi";
    }
    /**
     * Stored as the radio's tag so the checked-change listener reads the position and theater from
     * the button itself.
     */
    static class TagRadioButton {
    	public int position;
    	public Theater theaterSelected;
    	TagRadioButton(int pos,Theater theater) {
    		position = pos;
    		theaterSelected = theater;
    	}
    }
}
