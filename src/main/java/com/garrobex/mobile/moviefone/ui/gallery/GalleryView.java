/*
 * Shows one celebrity's photos in a grid, taking them from the manager's cache and asking the
 * manager for them when the cache has none. The event listener re-reads the cache when the photo
 * response event arrives, so the grid fills whether the photos were cached already or come later.
 * mPhotos is the list that both the adapter and the click handler read, and showPhotos replaces
 * it. The caption line also reports status: loading, no network, no photos, the photo count or the
 * caption of the tapped photo.
 */
package com.garrobex.mobile.moviefone.ui.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityPhotoData;
import com.garrobex.mobile.moviefone.data.PhotoData;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.ui.BaseActivity;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Photo gallery of one celebrity (extra "gallery_id"): the photos that GetPhotos gave, from the
 * manager's cache, or requested when none are cached yet. Tapping a photo shows its caption.
 */
public class GalleryView extends BaseActivity
{
	public static final String GALLERY_ID = "gallery_id";

	private String mCelebrityId;
	private ArrayList<PhotoData> mPhotos = new ArrayList<PhotoData>();
	private PhotoAdapter mAdapter;
	private TextView mCaption;

	private EventListener<MovieFoneEvent> mPhotoEventListener = new EventListener<MovieFoneEvent>()
	{
		public boolean onEvent(MovieFoneEvent event)
		{
			// On a response the grid is filled from the cache, not from the event itself. The
			// no-photo type is matched ignoring case.
			if (event.getType().equals("getphotoResponse"))
			{
				showPhotos();
			}
			else if (event.getType().equalsIgnoreCase("No Photo found"))
			{
				mCaption.setText(R.string.photos_not_available);
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		mCaption = (TextView) findViewById(R.id.galleryCaption);
		GridView grid = (GridView) findViewById(R.id.galleryGrid);
		mAdapter = new PhotoAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String caption = mPhotos.get(position).mCaption;
				// A photo without a caption clears the line instead of leaving the previous text.
				mCaption.setText(caption == null ? "" : caption);
			}
		});

		mCelebrityId = getIntent().getStringExtra(GALLERY_ID);
		// The listener is added before the cache check and the request, so it is already in place
		// when the response to this request arrives.
		Globals.getEventManager().addEventListener(mPhotoEventListener);
		// With nothing cached and no id, no request is made and the caption is left unchanged.
		if (!showPhotos() && !StringUtil.isNullOrEmpty(mCelebrityId))
		{
			if (Globals.isConnected())
			{
				mCaption.setText(R.string.loading_please_wait);
				Globals.getMovieFoneManager().requestCelebrityPhotoData(mCelebrityId);
			}
			else
			{
				mCaption.setText(R.string.NO_NETWORK_CONNECTION_AVAILABLE);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removing the listener stops the event manager from calling into, and holding on to, this
		// finished activity.
		Globals.getEventManager().removeEventListener(mPhotoEventListener);
		super.onDestroy();
	}

	/**
	 * Shows the cached photos of the celebrity; false when there are none yet.
	 */
	private boolean showPhotos()
	{
		CelebrityPhotoData photoData = Globals.getMovieFoneManager().getCelebrityPhotoData(mCelebrityId);
		if (photoData == null || photoData.getPhotos() == null)
			return false;
		// The adapter now reads the manager's list itself. The caption formats the photos string
		// with the count of photos.
		mPhotos = photoData.getPhotos();
		mCaption.setText(MessageFormat.format(getString(R.string.photos), mPhotos.size()));
		mAdapter.notifyDataSetChanged();
		return true;
	}

	private class PhotoAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return mPhotos.size();
		}

		public Object getItem(int position)
		{
			return mPhotos.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ImageView image = convertView != null ? (ImageView) convertView : new ImageView(GalleryView.this);
			image.setAdjustViewBounds(true);
			// The placeholder is set first, so a reused cell never shows the previous photo while
			// the new one loads.
			image.setImageResource(R.drawable.celebrity_placeholder);
			final String source = mPhotos.get(position).mSource;
			// Tagging the cell with its source lets the load callback check whether the cell has
			// since been reused for another photo.
			image.setTag(source);
			if (!StringUtil.isNullOrEmpty(source))
			{
				ImageLoader.load(source, new ImageLoader.Listener()
				{
					@Override
					public void onResult(Bitmap bmp)
					{
						// only apply the image if the cell still shows the same photo
						if (bmp != null && source.equals(image.getTag()))
							image.setImageBitmap(bmp);
					}
				});
			}
			return image;
		}
	}
}
