/*
 * Supplies rows for a news list from the news list held by the shared MovieFone manager, reusing
 * recycled rows through a holder stored as each row's tag. The constructor and refreshlist take
 * the manager's list only when the manager reports having news, so until then the adapter reports
 * zero items; clearList drops the list again. getView inflates or reuses a row, then setupNewsView
 * fills in the title and time and starts an asynchronous thumbnail load. The load's callback
 * applies the bitmap only if the row still shows the same item.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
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
import com.garrobex.mobile.moviefone.data.NewsData;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.List;

public class NewsAdapter extends BaseAdapter
{
	/**
	 * Null until the manager has news, and again after clearList; getCount and getItem treat null
	 * as an empty list.
	 */
	private List<NewsData> mNews;
	private Activity mContext;
	private LayoutInflater mInflater;

	public NewsAdapter(Activity context)
	{
		mContext = context;

		if (Globals.getMovieFoneManager().hasNews())
			mNews = Globals.getMovieFoneManager().getNews();

		mInflater = mContext.getLayoutInflater();

	}

	public int getCount()
	{
		return (null != mNews) ? mNews.size() : 0;

	}

	public Object getItem(int position)
	{
		return (null != mNews) ? mNews.get(position) : null;

	}

	public long getItemId(int position)
	{
		// The row position serves as the id, since no stable ids are kept.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		View newsRow = convertView;
		NewsData News = mNews.get(position);
		// A recycled view without a tag gets no holder, so it is replaced by a fresh row;
		// setupNewsView relies on the tag being a NewsViewHolder.
		if (null == newsRow || newsRow.getTag() == null)
		{
			newsRow = mInflater.inflate(R.layout.newsrow, null);
			NewsViewHolder holder = createViewHoler(newsRow);
			newsRow.setTag(holder);
		}

		if (News != null)
		{
			setupNewsView(newsRow, News);
		}

		return newsRow;
	}

	public NewsViewHolder createViewHoler(View view)
	{
		NewsViewHolder holder = new NewsViewHolder();

		holder.mRow = view;
		holder.mPoster = (ImageView) view.findViewById(R.id.newsPoster);
		holder.mTime = (TextView) view.findViewById(R.id.newsTime);
		holder.mTitle = (TextView) view.findViewById(R.id.newsTitle);

		return holder;
	}

	private void setupNewsView(View v, NewsData news)
	{
		NewsViewHolder holder = (NewsViewHolder) v.getTag();
		// Recording the item on the holder is what lets the image callback compare thumbnail URLs
		// later.
		holder.mNews = news;
		// The placeholder is set first so a reused row never keeps the previous item's poster
		// while the new thumbnail loads or when this item has none.
		holder.mPoster.setImageResource(R.drawable.posterplaceholdersmall);

		final String posterUrl = holder.mNews.mThumbnail;
		final String date = holder.mNews.mDate;
		// Titles may carry HTML entities or tags; Html.fromHtml turns them into plain display
		// text.
		final String title = Html.fromHtml(holder.mNews.mTitle).toString();

		if (!StringUtil.isNullOrEmpty(posterUrl))
		{
			final View view = v;
			// Requests the thumbnail at 65 by 65; the callback can arrive after this row has been
			// recycled for another item.
			ImageLoader.load(posterUrl, 65, 65, new ImageLoader.Listener()
			{
				@Override
				public void onResult(Bitmap image)
				{
					// only apply the image if the row still shows the same news item
					NewsViewHolder h = (NewsViewHolder) view.getTag();
					String url = h.mNews.mThumbnail;
					if (posterUrl.equals(url))
						h.mPoster.setImageBitmap(image);
				}
			});
		}
		holder.mTitle.setText(title);
		holder.mTime.setText(Utils.getTimeStampInNews(date));
	}

	class NewsViewHolder
	{
		View mRow;

		TextView mTitle;

		ImageView mPoster;

		TextView mTime;

		NewsData mNews;
	}

	public void refreshlist()
	{

		if (Globals.getMovieFoneManager().hasNews())
			mNews = Globals.getMovieFoneManager().getNews();

		notifyDataSetChanged();
	}

	public void clearList()
	{
		mNews = null;
		notifyDataSetChanged();
	}

}
