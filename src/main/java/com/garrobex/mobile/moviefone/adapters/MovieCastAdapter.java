/*
 * Lists cast members and directors in a RecyclerView, each with a name, a role label and a
 * headshot. The adapter keeps its own copy of the items, which can be appended, cleared or
 * extended one at a time. Each bind goes through ViewHolder.bind, which branches on the runtime
 * type: Cast or Director.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Cast;
import com.garrobex.mobile.moviefone.models.CastAndDirector;
import com.garrobex.mobile.moviefone.models.Director;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie Cast Adapter
 */
public class MovieCastAdapter extends RecyclerView.Adapter<MovieCastAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mCastImageView;
        public TextView mCastName;
        public TextView mCharName;

        public ViewHolder(View v) {
            super(v);
            mCastImageView = (ImageView) v.findViewById(R.id.moviecast_image);
            mCastName = (TextView) v.findViewById(R.id.cast_name);
            mCharName = (TextView) v.findViewById(R.id.char_name);
        }

        /**
         * Texts and URL start empty, so an item that is neither a Cast nor a Director shows blank
         * texts and the placeholder image.
         */
        public void bind(CastAndDirector cast, Context ctx, int targetWidth, int targetHeight) {
            String url = "";
            String charName = "";
            String castName = "";
            if (cast instanceof Cast) {
                try {
                    // If the headshot is missing, the exception is swallowed and url stays empty,
                    // which leads to the placeholder below.
                    url = ((Cast) cast).getHeadshot().getUrl();
                } catch (Exception e) {

                }
                charName = ((Cast) cast).getCharacterName();
                castName = ((Cast) cast).getName();
                // A cast entry with no character name is labeled with a generic actor role instead
                // of a blank line.
                if (charName == null || charName.isEmpty()) {
                    charName = "Actor";
                }
            } else if (cast instanceof Director) {
                charName = "Director";
                castName = ((Director) cast).getName();
                url = ((Director) cast).getImage();
            }
            mCharName.setText(charName);
            mCastName.setText(castName);
            // Glide shows the placeholder while the image loads; a null or empty URL skips Glide
            // entirely.
            if (url != null && !url.isEmpty()) {
                Glide.with(ctx)
                        .load(url)
                        .placeholder(R.drawable.mf_android_phone_moviedetail_cast_placeholder)
                        .into(mCastImageView);
            } else {
                // The image is reset explicitly because a recycled holder could still show another
                // person's photo.
                mCastImageView.setImageResource(R.drawable.mf_android_phone_moviedetail_cast_placeholder);
            }
        }
    }

    /**
     * The adapter owns this list: the constructor copies the items in, so later changes to the
     * caller's list are not seen here, and a null argument leaves the list empty.
     */
    private ArrayList<CastAndDirector> mDataset = new ArrayList<>();
    private int mHeight;
    private int mWidth;
    private Context mContext;

    public MovieCastAdapter(List<CastAndDirector> myDataset, Context ctx) {
        if (myDataset != null) {
            mDataset.addAll(myDataset);
        }
        mContext = ctx;
        // Converts 122 dp to pixels for the current display density; for example, at density 2.0
        // this gives 244.
        mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 122, mContext.getResources().getDisplayMetrics());
        mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 122, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.moviecastlistelement, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Adds each item after the existing ones without clearing, so calling it twice doubles the
     * data unless emptyDataset is called first; castList must not be null.
     */
    public void setDataset(List<CastAndDirector> castList) {
        for (CastAndDirector cast : castList) {
            mDataset.add(cast);
        }
        notifyDataSetChanged();
    }

    public void emptyDataset() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public void addData(CastAndDirector cast) {
        mDataset.add(cast);
        // Only the new last index is announced, for example index 5 when the list grows from 5 to
        // 6 items.
        notifyItemInserted(mDataset.size() - 1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CastAndDirector cast = mDataset.get(position);
        holder.bind(cast, mContext, mWidth, mHeight);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
