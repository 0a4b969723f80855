/*
 * Supplies recent zip code entries to a list view using the item_my_location row, showing each
 * address and the location icon only for a first entry with no zip code. refreshZipCodes only
 * replaces the list reference and calls no notify method, so the view redraws only when something
 * else triggers it.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.ZipCode;

import java.util.List;

public class RecentZipCodeSearchAdapter extends BaseAdapter {

    Context mContext;
    List<ZipCode> mZipCodes;

    public RecentZipCodeSearchAdapter(Context context, List<ZipCode> zipcodes){
        this.mContext = context;
        this.mZipCodes = zipcodes;
    }

    public void refreshZipCodes(List<ZipCode> zipCodes){
        this.mZipCodes = zipCodes;
    }

    @Override
    public int getCount() {
        return mZipCodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so entries cannot be fetched through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_location, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_location);
        TextView tvZipCode = (TextView) view.findViewById(R.id.tv_zip_code_name);

        // Only position 0 can show the icon, and only when its zip code is null; every row shows
        // its address.
        if(position == 0 && mZipCodes.get(position).getZipCode() == null){
            tvZipCode.setText(mZipCodes.get(position).getAddress());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
            tvZipCode.setText(mZipCodes.get(position).getAddress());
        }
        return view;
    }
}
