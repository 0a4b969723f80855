/*
 * Fills a ListView-style ArrayAdapter with app entries, each showing an icon, an HTML-formatted
 * title and description, and a tap target that opens the entry's link. The entries come from
 * ArrayAdapter's own storage through getItem. getView reuses row views through a holder stored in
 * the view's tag.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Item;
import com.bumptech.glide.Glide;

//ADAPTER FOR MORE AOL APPS LIST

public class MoreAolAppsAdapter extends ArrayAdapter<Item> {

    private int resId;
    LayoutInflater inflater;
    Context c;

    public MoreAolAppsAdapter(Context context) {

        // The layout id given to the superclass is only used by ArrayAdapter's default getView,
        // which this class overrides with its own layout.
        super(context, R.layout.moviegriditem);
        inflater = LayoutInflater.from(context);
        c = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;

        // A null convertView means no row view can be recycled, so one is inflated and its child
        // views are looked up once and cached in a holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.more_aol_apps_item, null);

            viewHolder = new ViewHolderItem();

            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appicon);

            viewHolder.appTitle = (TextView) convertView.findViewById(R.id.apptitle);

            viewHolder.appDescription = (TextView) convertView.findViewById(R.id.appdescription);

            viewHolder.appItemContainer = (RelativeLayout) convertView.findViewById(R.id.appitemcontainer);

            // Storing the holder in the tag lets the else branch reuse the lookups when this view
            // is recycled.
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Item appItem = getItem(position);

        // Title and description are trimmed and parsed as HTML, so markup in them is rendered; a
        // null title or description would throw here.
        viewHolder.appTitle.setText(Html.fromHtml(appItem.title.trim()));

        viewHolder.appDescription.setText(Html.fromHtml(appItem.appDesc.trim()));

        Glide.with(c)
                .load(appItem.appIcon.trim())
                .into(viewHolder.appIcon);

        // The listener is replaced on every bind so a recycled row opens the current item's link,
        // handed to whichever app handles ACTION_VIEW for that URI.
        viewHolder.appItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(appItem.link.trim()));
                c.startActivity(goToMarket);
            }
        });

        return convertView;
    }

    static class ViewHolderItem {

        ImageView appIcon;

        TextView appTitle;

        TextView appDescription;

        RelativeLayout appItemContainer;

    }
}
