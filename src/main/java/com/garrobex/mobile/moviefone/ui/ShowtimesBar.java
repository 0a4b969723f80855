/*
 * Header bar inside the theater list that shows which date's showtimes are listed and lets the
 * user pick another day of the week. Tapping the bar, or calling OnChangeDate from a menu, opens a
 * single-choice dialog over Utils.getWeekDates. Choosing a different entry updates the label with
 * the date as displayed and passes the date, reformatted by Utils.formatMMDDYYYY, to the listener
 * given at construction. mSelectedDate keeps the chosen index, so the dialog reopens on it and
 * picking the same day again does nothing.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.text.MessageFormat;

public class ShowtimesBar extends LinearLayout {
    public interface OnDateChangedListener {
        void OnDateChanged(String date);
    }
     
    private TextView mShowtimeLabel;
    private ImageView mChangeDate;
    private RelativeLayout mBarContainer;
    private OnDateChangedListener mListener;
    /**
     * Starts at 0, the first entry of the week list, before any date has been chosen.
     */
    private int mSelectedDate = 0; 
    
    private Context mContext;
    
    public ShowtimesBar(Context context, OnDateChangedListener listener) {
        super(context);
        init(context, listener);
    }
    
    private void init(Context context, OnDateChangedListener listener) {
        mContext = context;
        mListener = listener;
        
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the layout's children to the bar, so findViewById
        // below finds them.
        mInflater.inflate(R.layout.showtimes_bar, this);
        
        mShowtimeLabel = (TextView) findViewById(R.id.showtimeLabel);
        mChangeDate = (ImageView) findViewById(R.id.changeDate);
        mBarContainer = (RelativeLayout) findViewById(R.id.barContainer);
        // The whole container opens the dialog, even while the change-date icon is hidden.
        mBarContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                OnChangeDate();
            }
        });
    }
    
    public void setLabel(String text) {
        mShowtimeLabel.setText(text);
    }
    
    public void showChangeDateButton(boolean show) {
        if(show){
            mChangeDate.setVisibility(View.VISIBLE);
        }
        else {
            mChangeDate.setVisibility(View.GONE);
        }
    }
    
    public boolean isDateButtonVisible() {
        return (mChangeDate.getVisibility() == View.VISIBLE);
    }
    
    public void OnChangeDate () {
        final String[] dates = Utils.getWeekDates();
        AlertDialog ad = new AlertDialog.Builder(mContext).setCancelable(true).setTitle(R.string.menu_select_date)
        .setSingleChoiceItems(dates, mSelectedDate, new DialogInterface.OnClickListener() {

            public void onClick (DialogInterface dialog, int position) {
                dialog.dismiss();
                // Re-picking the current date only closes the dialog, with no label change and no
                // reload.
                if (mSelectedDate != position) {
                    mSelectedDate = position;

                    String date = Utils.formatMMDDYYYY(dates[position]);

                    // The label uses the date string shown in the dialog, while the listener
                    // receives the reformatted value.
                    mShowtimeLabel.setText(MessageFormat.format(mContext.getString(R.string.showtimesfor), dates[position]));

                    if(mListener != null) {
                        mListener.OnDateChanged(date);
                    }
                }
            }
        }).create();

        ad.show();
    }
}
