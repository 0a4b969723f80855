/*
 * Shows a celebrity's movies as rows of title plus production year. Every call reads getMovies()
 * again instead of caching it, so a null list counts as zero rows and an out-of-range position
 * gets a null item.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.CompactMovieData;

import java.security.InvalidParameterException;

public class FilmographyListAdapter extends BaseAdapter {
    private CelebrityData mCelebrityData;
    private LayoutInflater mInflater;

    public FilmographyListAdapter(Context context, CelebrityData celebrityData) {
        if (context == null) {
            throw new InvalidParameterException("context");
        }

        if (celebrityData == null) {
            throw new InvalidParameterException("celebrityData");
        }

        mCelebrityData = celebrityData;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class MovieViewHolder {
        View mCell;
        TextView mName;
        /**
         * The movie bound to this row, kept alongside the views in the row's tag.
         */
        CompactMovieData mCompactMovieData;
    }

    private MovieViewHolder createViewHolder(View cell) {
        MovieViewHolder holder = new MovieViewHolder();

        holder.mCell = cell;
        holder.mName = (TextView) cell.findViewById(R.id.moviename);
        return holder;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null movie list means an empty adapter instead of an exception.
        if (mCelebrityData.getMovies() != null) {
            count = mCelebrityData.getMovies().size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (mCelebrityData.getMovies() != null) {
            // Out-of-range positions return null instead of throwing.
            if (position >= 0 && position < mCelebrityData.getMovies().size()) {
                item = mCelebrityData.getMovies().get(position);
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View cell = convertView;

        MovieViewHolder holder;

        // A recycled row is reused only if it carries a holder tag; otherwise a new row is
        // inflated and tagged.
        if (cell == null || cell.getTag() == null) {
            cell = mInflater.inflate(R.layout.celebrity_movie_row, null);
            holder = createViewHolder(cell);

            cell.setTag(holder);
        } else {
            holder = (MovieViewHolder) cell.getTag();
        }

        if (mCelebrityData.getMovies() != null && position < mCelebrityData.getMovies().size()) {
            CompactMovieData movieData = (CompactMovieData) mCelebrityData.getMovies().get(position);

            if (movieData != null) {
                String text = movieData.mTitle;
                // The year is added after two spaces only when present. For example, title "Heat"
                // and year "1995" show as "Heat  (1995)", and an empty year shows the title alone.
                if (!StringUtil.isNullOrEmpty(movieData.mProdYear))
                    text = text + "  (" + movieData.mProdYear + ")";
                holder.mName.setText(text);
                holder.mCompactMovieData = movieData;

            }
        }

        return cell;
    }

}
