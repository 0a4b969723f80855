/*
 * Lists apps from an RSS feed. onCreate sets up the toolbar and an empty list adapter, then
 * parseXML requests the feed through the rest adapter's service. When the callback succeeds, each
 * item's description is split into an icon URL and text stored on the item, and all items are
 * added to the adapter at once. On failure nothing is done and the list stays empty.
 */
package com.garrobex.mobile.moviefone.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.MoreAolAppsAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.models.Item;
import com.garrobex.mobile.moviefone.models.RSS;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MoreAolAppsActivity extends MoviefoneBaseActivity {

    private MoreAolAppsAdapter moreAolAppsAdapter;
    private ListView mMoreAolAppsList;
    ImageView mIvBack;
    private TextView mToolbarTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreaolapps);
        setToolbar();
        mMoreAolAppsList = (ListView) findViewById(R.id.more_aolapps_listview);
        moreAolAppsAdapter = new MoreAolAppsAdapter(this);
        // The adapter is attached empty before the request so the callback only has to fill it.
        mMoreAolAppsList.setAdapter(moreAolAppsAdapter);
        parseXML();

    }

    /**
     * Looks up the title and back views directly rather than by injection. The title is
     * upper-cased and centered with the showtimes_margin left offset, and back acts like the
     * system Back.
     */
    private void setToolbar() {
        mToolbarTitle = (TextView) findViewById(R.id.action_bar_title);
        mIvBack = (ImageView) findViewById(R.id.backbutton);
        mToolbarTitle.setText(getString(R.string.moreaolapps).toUpperCase());
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) mToolbarTitle.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.showtimes_margin), 0, 0, 0);
        mToolbarTitle.setLayoutParams(params);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void parseXML() {
        MoviefoneRestAdapter.getMoreAolAppsService().getMoreAolApps(new Callback<RSS>() {
            @Override
            public void success(RSS aolAppItems, Response response) {
                List<Item> listOfAolApps = new ArrayList<Item>();
                // Expects channel and its items to be present in the response; every item, with or
                // without an icon, is added to the list.
                for (Item aolApp : aolAppItems.channel.items) {
                    String imageurl;
                    // The description holds an <img> tag followed by the app text.
                    String[] parts = aolApp.description.split("\" />");
                    // Example: `<img src="a.png" />Great app` splits into `<img src="a.png` and
                    // `Great app`, giving icon "a.png". A description without `" />` yields one
                    // part: the item keeps its whole text and gets no icon. Text after a second
                    // `" />` is dropped.
                    if (parts.length < 2) {
                        parts = new String[] {"", aolApp.description};
                    }
                    // Stripping the opening `<img src="` leaves the bare URL. In the no-icon case
                    // parts[0] is empty, so appIcon is set to an empty string.
                    imageurl = parts[0].replace("<img src=\"", "");
                    aolApp.appDesc= parts[1];
                    aolApp.appIcon= imageurl;
                    listOfAolApps.add(aolApp);
                }
                // notifyDataSetChanged makes the ListView redraw with the new rows.
                moreAolAppsAdapter.addAll(listOfAolApps);
                moreAolAppsAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


}
