/*
 * Supplies one row per Person in the list it is given, each showing the friend's name and small
 * picture. Rows carry an InviteeViewHolder as their tag. getView reuses a recycled row only when
 * it has that tag; otherwise buildInviteeCell inflates a new one. setupInviteeCell then binds the
 * Person at that position. Because the constructor keeps the caller's list reference, changes the
 * caller makes to that list show after notifyDataSetChanged.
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

import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Person;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.security.InvalidParameterException;
import java.util.List;

public class InviteFriendsListAdapter extends BaseAdapter {

	private final Activity mContext;
	private List<Person> mFriends;
	private LayoutInflater mInflater;

	public InviteFriendsListAdapter(Activity context, List<Person> friends) {
		// Both arguments are required; a null one throws InvalidParameterException naming it.
		if (context == null) {
			throw new InvalidParameterException("context");
		}
		if (friends == null) {
			throw new InvalidParameterException("friends");
		}
		
		mContext = context;
		mFriends = friends;
		mInflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end of the list.
		return (mFriends != null && position < mFriends.size())?mFriends.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View cell = convertView;
		if (cell == null || cell.getTag() == null) {
			cell = buildInviteeCell(position);
		}
		
		InviteeViewHolder holder = (InviteeViewHolder) cell.getTag();
		setupInviteeCell(position, holder);
		
		return cell;
	}

	private void setupInviteeCell(int position, InviteeViewHolder holder) {
		final Person friend = mFriends.get(position);
		// The holder records which Person it currently shows, so a late image callback can tell
		// whether the row has since been rebound.
		final InviteeViewHolder boundHolder = holder;
		boundHolder.mFriend = friend;
		// Clears any picture left from the row's previous person before the new one loads.
		holder.mPicture.setImageDrawable(null);
		String picturUrl = friend.getSmallPictureURL();
		// The picture loads asynchronously into the holder's ImageView. With no URL the image view
		// is cleared.
		if (Utils.notNullAndNotEmpty(picturUrl)) {
			
			final ImageView friendImage = holder.mPicture;
			ImageLoader.load(picturUrl, new ImageLoader.Listener() {
				
				@Override
				public void onResult(Bitmap image) {
					// Drops a stale result. If a row built for friend A is recycled for friend B
					// before A's picture arrives, mFriend is B and A's bitmap is not drawn.
					if (boundHolder.mFriend != friend) {
						return;
					}
					friendImage.setImageBitmap(image);
				}
			});
		}
		
		holder.mName.setText(friend.getName());
	}

	public View buildInviteeCell(int position) {
		View cell = mInflater.inflate(R.layout.invitee_row, null);
		InviteeViewHolder holder = new InviteeViewHolder();
		holder.mCell = cell;
		holder.mPicture = (ImageView) cell.findViewById(R.id.invitee_picture);
		holder.mName = (TextView) cell.findViewById(R.id.invitee_name);
		holder.mRemove = (ImageView) cell.findViewById(R.id.remove_invitee);
		cell.setTag(holder);
		return cell;
	}
	class InviteeViewHolder {
		View mCell;
		ImageView mPicture;
		TextView mName;
		ImageView mRemove;
		Person mFriend;
	}
}
