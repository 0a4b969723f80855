/*
 * Supplies trailer rows to a ListView from the trailer list held by the MovieFoneManager. The list
 * is read in the constructor and in refreshlist, and only while the manager reports having
 * trailers; clearList drops it. Each row carries a TrailerViewHolder as its tag, and its poster
 * loads asynchronously and is applied only if the row still shows the same trailer.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Trailer;

import java.util.List;

public class TrailerAdapter extends BaseAdapter
{
	/**
	 * Null until the manager has trailers or after clearList; getCount then reports 0.
	 */
	private List<Trailer> mTrailers;
    private LayoutInflater mInflater;
    private Activity mContext;
    
    public TrailerAdapter(Activity context)
    {
        super();
        mContext = context;
        
        if (Globals.getMovieFoneManager().hasTrailers())
        {
            mTrailers = Globals.getMovieFoneManager().getTrailers();
        }
        mInflater = mContext.getLayoutInflater();
    }
    
    public int getCount()
    {
        return ((mTrailers != null) ? mTrailers.size() : 0);
    }

    public Object getItem(int position)
    {
        return ((mTrailers != null) ? mTrailers.get(position) : null);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // mTrailers is not null-checked because the ListView only asks for positions below
        // getCount, which is 0 while the list is null.
        Trailer trailer = mTrailers.get(position) ;
        View trailerRow = convertView;
        
        // Recycled views without a holder tag are inflated again, so setupTrailerView can always
        // cast the tag.
        if (trailerRow == null || trailerRow.getTag() == null)
        {
            trailerRow = mInflater.inflate(R.layout.trailerrow, null);

            TrailerViewHolder holder = createViewHoler(trailerRow);
            trailerRow.setTag(holder);
        }

        if (trailer != null)
        {
            setupTrailerView(trailerRow, trailer);
        }

        return trailerRow;
    }

    public TrailerViewHolder createViewHoler(View view)
    {
        TrailerViewHolder holder = new TrailerViewHolder();
        holder.mRow = view;
        holder.mPoster = (ImageView)view.findViewById(R.id.trailerPoster);
        holder.mTrailerTitle = (TextView)view.findViewById(R.id.trailerTitle);       
        return holder;
    }  
    
    private void setupTrailerView(final View v, final Trailer trailer)
    {
        TrailerViewHolder holder = (TrailerViewHolder)v.getTag();
        holder.mTrailer = trailer;
        // The placeholder is set first so a recycled row does not keep the previous trailer's
        // poster while the new one loads.
        holder.mPoster.setImageResource(R.drawable.posterplaceholdersmall);
                
        final String posterUrl = holder.mTrailer.mPosterUrl;

        if (!StringUtil.isNullOrEmpty(posterUrl))
        {            	
            // The poster is requested at 81 by 122.
            ImageLoader.load(posterUrl, 81, 122, new ImageLoader.Listener() {
				@Override
				public void onResult(final Bitmap image) {
					// The holder is read again when the image arrives, because the row may by then
					// show a different trailer.
					TrailerViewHolder h = (TrailerViewHolder)v.getTag();
					String url = h.mTrailer.mPosterUrl;
					
		            // The row may have been recycled for another trailer meanwhile
		            if(posterUrl.equals(url)) {
		            	h.mPoster.setImageBitmap(image);
		            }
				}
			});
            
        }
       
        String tempStr = holder.mTrailer.mTitle;
        if (!StringUtil.isNullOrEmpty(tempStr))
        {
            holder.mTrailerTitle.setText(tempStr);
        }
        else
        {
            // An empty title is set explicitly so a recycled row does not keep the old title.
            holder.mTrailerTitle.setText("");
        }
    }
    
    public void refreshlist()
    {
        // When the manager has no trailers the previous list is kept, but the view is still
        // notified.
        if ( Globals.getMovieFoneManager().hasTrailers())
        {
            mTrailers = Globals.getMovieFoneManager().getTrailers();
        }
         
    	this.notifyDataSetChanged();
    }

    /**
     * Per-row cache of child views plus the trailer currently bound to the row, used by the poster
     * callback's check.
     */
    class TrailerViewHolder
    {
        View            mRow;
        ImageView       mPoster;
        TextView        mTitle;
        TextView        mTrailerTitle;
        
        Trailer         mTrailer;
    }
    
    public void clearList()
    {
        mTrailers = null;
        this.notifyDataSetChanged();
    }
}
