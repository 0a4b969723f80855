/*
 * Backs a friend list that a name filter can narrow while selected friends stay listed. It keeps
 * the caller's full list, a working copy that the list view shows, and a selection list. filter
 * rebuilds the working copy from the full list. getView reuses rows through a tag holder and loads
 * each picture asynchronously, setting the image only if the row still shows the same picture URL.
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
import java.util.ArrayList;
import java.util.List;

public class FacebookFriendsListAdapter extends BaseAdapter {
    private final Activity mContext;
    private List<Person> mFriends;
    /**
     * Holds the caller's list itself, not a copy, while mFriends is a new list that filter
     * rewrites.
     */
    private final List<Person> mOriginals;
    /**
     * getSelectedFriends returns this same list, so a caller's changes to it affect both filter
     * and the invite icon in getView.
     */
    private List<Person> mSelectedFriends;
    private LayoutInflater mInflater;

    public List<Person> getFriends() {
        return mFriends;
    }

    public FacebookFriendsListAdapter(Activity context, List<Person> friends) {
        if (context == null) {
            throw new InvalidParameterException("context");
        }

        if (friends == null) {
            throw new InvalidParameterException("friends");
        }

        mContext = context;
        mOriginals = friends;

        mFriends = new ArrayList<Person>(friends.size());
        mFriends.addAll(friends);

        mSelectedFriends = new ArrayList<Person>();

        mInflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View cell = convertView;

        FriendViewHolder holder;

        // A recycled row is reused only if it carries a holder tag; otherwise a new row is
        // inflated and tagged.
        if (cell == null || cell.getTag() == null) {

            cell = mInflater.inflate(R.layout.fb_friend_row, null);

            holder = createViewHolder(cell);

            cell.setTag(holder);
        } else {
            holder = (FriendViewHolder) cell.getTag();
        }

        if (position < mFriends.size()) {
            final Person friend = mFriends.get(position);

            if (friend != null) {

                final boolean selected = mSelectedFriends.contains(friend);

                holder.mInvite.setVisibility(selected ? View.VISIBLE : View.GONE);

                holder.mFriend = friend;

                final String picturUrl = friend.getSmallPictureURL();

                // Clears the picture first so a recycled row doesn't keep showing the previous
                // friend's image while loading.
                holder.mPicture.setImageBitmap(null);

                if (Utils.notNullAndNotEmpty(picturUrl)) {
                    final FriendViewHolder finalHolder = holder;

                    ImageLoader.load(picturUrl, new ImageLoader.Listener() {

                        @Override
                        public void onResult(Bitmap image) {
                            // The row may have been bound to another friend before the load
                            // finishes, so the image is set only if the holder's current URL is
                            // still the one requested.
                            String url = finalHolder.mFriend.getSmallPictureURL();

                            if (url != null && url.equals(picturUrl))
                                finalHolder.mPicture.setImageBitmap(image);
                        }
                    });
                }

                holder.mName.setText(friend.getName());
            }

        }

        return cell;
    }

    private FriendViewHolder createViewHolder(View cell) {
        FriendViewHolder holder = new FriendViewHolder();

        holder.mCell = cell;

        holder.mPicture = (ImageView) cell.findViewById(R.id.host_picture);
        holder.mName = (TextView) cell.findViewById(R.id.hostname);
        holder.mInvite = (ImageView) cell.findViewById(R.id.host_add_invitee);
        holder.mSelected = false;

        return holder;
    }

    class FriendViewHolder {
        View mCell;
        Person mFriend;
        ImageView mPicture;
        TextView mName;
        ImageView mInvite;
        boolean mSelected;
    }

    /**
     * Keeps unselected friends whose name contains s, ignoring case, then adds all selected
     * friends at the end, so they stay listed whatever the query. For example, "AN" matches
     * "Dana", and an empty s matches every named friend.
     */
    public void filter(String s) {
        mFriends.clear();
        for (Person invitee : mOriginals) {
            if (invitee != null
                    && !mSelectedFriends.contains(invitee)
                    && invitee.getName() != null
                    && invitee.getName().toLowerCase()
                            .contains(s.toLowerCase())) {
                mFriends.add(invitee);
            }
        }

        mFriends.addAll(mSelectedFriends);

        notifyDataSetChanged();
    }

    public List<Person> getSelectedFriends() {
        return mSelectedFriends;
    }
}
