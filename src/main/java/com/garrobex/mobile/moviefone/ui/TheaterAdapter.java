/*
 * Supplies list rows, one per Theater, and reuses inflated rows through a view holder stored in
 * each row's tag. refreshList swaps the backing list between nearby and favorite theaters from the
 * MovieFone manager and then notifies the list. clearList sets the list to null, and getCount then
 * reports zero rows.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class TheaterAdapter extends BaseAdapter {

	public static final int THEATERS_NEARME = 0;
	public static final int THEATERS_FAVORITE = 1;
	
	class TheaterViewHolder {
		View mRow;
		TextView mTitle;
		TextView mMiles;
		TextView mAddress;
		ImageView mTicketAvail;
	}

	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Set to null by clearList; in the nearby case it holds the list returned by the manager.
	 */
	private ArrayList<Theater> mTheaters = new ArrayList<Theater>();


	/**
	 * The theaters are added to this adapter's own list, so later changes to the passed collection
	 * are not seen; null gives an empty list.
	 */
	public TheaterAdapter(Activity context, Collection<Theater> theaters)
	{
		mContext = context;
		if (theaters != null)
			mTheaters.addAll(theaters);

		mInflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mTheaters != null ? mTheaters.size() : 0;
	}

	@Override
	public Object getItem(int position){
		return mTheaters != null ? mTheaters.get(position) : null;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mTheaters == null)
			return null;

		Theater currentTheater = mTheaters.get(position);

		View theaterRow = convertView;

		// A recycled row without a holder tag is inflated afresh, so setupView can always read the
		// tag.
		if (theaterRow == null || theaterRow.getTag() == null){
			theaterRow = mInflater.inflate(R.layout.theaterrow, null);

			TheaterViewHolder holder = createViewHolder(theaterRow);
			theaterRow.setTag(holder);	
		}
		
		// A null theater leaves the row with whatever it showed before.
		if (currentTheater != null)
			setupView(theaterRow, currentTheater);
		return theaterRow;
	}

	private TheaterViewHolder createViewHolder(View view)
	{
		TheaterViewHolder holder = new TheaterViewHolder();

		holder.mRow = view;
		holder.mTitle = (TextView)view.findViewById(R.id.TheaterName);
		holder.mMiles = (TextView)view.findViewById(R.id.Miles);
		holder.mAddress = (TextView)view.findViewById(R.id.Address);
		holder.mTicketAvail = (ImageView)view.findViewById(R.id.ticketAvail);
		return holder;
	}

	private void setupView(View view, Theater theater){
		TheaterViewHolder holder = (TheaterViewHolder)view.getTag();

		if(!StringUtil.isNullOrEmpty(theater.mDistance))
		{
			// Rounds up to one decimal place; for example "2.31" shows as "2.4 mi" and "3" shows
			// as "3.0 mi". A non-numeric string throws NumberFormatException.
			double miles = Double.parseDouble(theater.mDistance);
			int decimalPlace = 1;

			BigDecimal bd = BigDecimal.valueOf(miles);
			bd = bd.setScale(decimalPlace, BigDecimal.ROUND_UP);
			miles = bd.doubleValue();
			String milesString= Double.toString(miles);

			holder.mMiles.setText(milesString+" mi");
		}
		else
		{
			holder.mMiles.setText("");
		}

		holder.mTitle.setText(theater.mTitle);

		// The second line shows the formatted showtimes when there are any, and otherwise the
		// address as street, city, state.
		if(!StringUtil.isNullOrEmpty(theater.mShowtimes)){
			String ts=theater.mShowtimes;
			holder.mAddress.setText(Utils.formatShowTime(ts));

		}
		else{
			String address=theater.mAddress+", "+theater.mCity+", "+theater.mState;
			holder.mAddress.setText(address);
		}

		if(theater.isTicketAvail())		
			holder.mTicketAvail.setBackgroundResource(R.drawable.ticket);
		else
			holder.mTicketAvail.setBackgroundResource(R.drawable.blankstar);

	}

	@SuppressWarnings("unchecked")
	public void refreshList(int refreshType) {
		clearList();
		switch(refreshType){
		case THEATERS_NEARME:
			mTheaters = Globals.getMovieFoneManager().getTheaters();
			break;
		case THEATERS_FAVORITE:
			if (mTheaters == null)
				mTheaters = new ArrayList<Theater>();
			else
				mTheaters.clear();
			
			mTheaters.addAll(Globals.getMovieFoneManager().getFavoriteTheaters().values());
			// Take the ticketing availability from the theater details when they are known
			for(int i = 0; i < mTheaters.size(); i++)
			{
				Theater curTheater = mTheaters.get(i);
				String theaterId = curTheater.mTheaterId;
				Theater theater = Globals.getMovieFoneManager().getTheaterDetail(theaterId);
				// Favorites without cached details keep their own ticketing flag.
				if (theater != null)
					curTheater.mTicketingAvail = theater.mTicketingAvail;
			}
			
			break;
		default:
			break;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Null rather than empty; getCount, getItem and getView each check for it.
	 */
	public void clearList() {
		mTheaters = null;
		notifyDataSetChanged();
	}
}
