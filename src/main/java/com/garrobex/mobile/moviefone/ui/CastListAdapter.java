package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of a movie's stars and directors.
 */
public class CastListAdapter extends BaseExpandableListAdapter {

    /**
     * mCelebrity records which celebrity a recycled row currently shows, so late image results can
     * be checked against it.
     */
    class CelebrityViewHolder {
        CelebrityData mCelebrity;
        View mCell;
        ImageView mPicture;
        TextView mName;
    }

    /**
     * Group holder.
     */
    class CelebrityGroupHolder {
        String mTitle;
        /**
         * Shares the movie's list object, so changes to that list show up here.
         */
        ArrayList<CelebrityData> mCelebriries;
    }

    private Movie mMovie;
    private LayoutInflater mInflater;
    private List<CelebrityGroupHolder> mGroups;
    private Context mContext;

    /**
     * Movie constructor by movie data object.
     * 
     * @param context
     *            Context used for inflating and resources.
     * @param movie
     *            Movie data reference.
     */
    public CastListAdapter(Context context, Movie movie) {

        // Both arguments are required. null throws InvalidParameterException before any state is
        // set.
        if(context == null) {
            throw new InvalidParameterException("context");
        }

        if(movie == null) {
            throw new InvalidParameterException("movie");
        }

        mMovie = movie;
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroups = new ArrayList<CelebrityGroupHolder>();

        // A group is added only for a non-empty list. Stars always come before directors, so group
        // 0 is directors when there are no stars.
        if((mMovie.mSelectedStars != null) && (mMovie.mSelectedStars.size() > 0)) {
            CelebrityGroupHolder starsGroup = new CelebrityGroupHolder();
            starsGroup.mTitle = mContext.getString(R.string.starring_group_title);
            starsGroup.mCelebriries = mMovie.mSelectedStars;
            mGroups.add(starsGroup);
        }

        if((mMovie.mSelectedDirector != null) && (mMovie.mSelectedDirector.size() > 0)) {
            CelebrityGroupHolder directorGroup = new CelebrityGroupHolder();
            directorGroup.mTitle = mContext.getString(R.string.directors_group_title);
            directorGroup.mCelebriries = mMovie.mSelectedDirector;
            mGroups.add(directorGroup);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    private CelebrityViewHolder createViewHolder(View cell) {

        CelebrityViewHolder holder = new CelebrityViewHolder();
        holder.mCell = cell;
        holder.mPicture = (ImageView)cell.findViewById(R.id.host_picture);
        holder.mName = (TextView)cell.findViewById(R.id.hostname);

        return holder;
    }

    /**
     * Gets the number of groups.
     * 
     * @return the number of groups
     */
    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    /**
     * Gets the number of children in a specified group.
     * 
     * @param groupPosition
     *            the position of the group for which the children count should be returned
     * @return the children count in the specified group
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range groupPosition throws from the list's get.
        return mGroups.get(groupPosition).mCelebriries.size();
    }

    /**
     * Gets the data associated with the given group.
     * 
     * @param groupPosition
     *            the position of the group
     * @return the data child for the specified group
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    /**
     * Gets the data associated with the given child within the given group.
     * 
     * @param groupPosition
     *            the position of the group that the child resides in
     * @param childPosition
     *            the position of the child with respect to other children in the group
     * @return the data of the child
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).mCelebriries.get(childPosition);
    }

    /**
     * Gets the ID for the group at the given position. This group ID must be unique across groups. The combined ID (see {@ link #getCombinedGroupId(long)}) must be unique across ALL items (groups and all children).
     * 
     * @param groupPosition
     *            the position of the group for which the ID is wanted
     * @return the ID associated with the group
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Gets the ID for the given child within the given group. This ID must be unique across all children within the group. The combined ID (see {@ link #getCombinedChildId(long, long)}) must be unique across ALL items (groups and all children).
     * 
     * @param groupPosition
     *            the position of the group that contains the child
     * @param childPosition
     *            the position of the child within the group for which the ID is wanted
     * @return the ID associated with the child
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Encodes group and child into one ID, e.g. group 1, child 3 gives 1003. IDs stay unique
        // only while a group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    /**
     * Indicates whether the child and group IDs are stable across changes to the underlying data.
     * 
     * @return whether or not the same ID always refers to the same object
     * @see Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Groups are fixed once the constructor runs, so position-based IDs keep pointing at the
        // same entries while the movie's lists are unchanged.
        return true;
    }

    /**
     * Gets a View that displays the given group. This View is only for the group--the Views for the group's children will be fetched using
     * {@link #getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)}.
     * 
     * @param groupPosition
     *            the position of the group for which the View is returned
     * @param isExpanded
     *            whether the group is expanded or collapsed
     * @param convertView
     *            the old view to reuse, if possible. You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the View corresponding to the group at the specified position
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // convertView is not reused here; every call inflates a new group row.
        View cell = mInflater.inflate(R.layout.celebrity_group, null);
        TextView groupName = (TextView)cell.findViewById(R.id.celebrityGroupName);
        groupName.setText(mGroups.get(groupPosition).mTitle);

        return cell;
    }

    /**
     * Gets a View that displays the data for the given child within the given group.
     * 
     * @param groupPosition
     *            the position of the group that contains the child
     * @param childPosition
     *            the position of the child (for which the View is returned) within the group
     * @param isLastChild
     *            Whether the child is the last child within the group
     * @param convertView
     *            the old view to reuse, if possible. You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the View corresponding to the child at the specified position
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CelebrityViewHolder holder;

        View cell = convertView;

        // Only views that carry a holder tag are reused. Anything else is inflated fresh.
        if(cell == null || cell.getTag() == null) {
            cell = mInflater.inflate(R.layout.celebrity_row, null);
            holder = createViewHolder(cell);
            cell.setTag(holder);
        }
        else {
            holder = (CelebrityViewHolder)cell.getTag();
        }

        // The placeholder is reset first, so a recycled row never keeps the previous celebrity's
        // picture while the new one loads.
        holder.mPicture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.celebrity_placeholder));

        ArrayList<CelebrityData> celebs = mGroups.get(groupPosition).mCelebriries;

        if(celebs != null && childPosition < celebs.size()) {

            CelebrityData celebrity = celebs.get(childPosition);

            // A null celebrity leaves the recycled row's previous name and mCelebrity in place.
            if(celebrity != null) {

                holder.mCelebrity = celebrity;

                final String picturUrl = celebrity.getSmallImageUrl();

                if(Utils.notNullAndNotEmpty(picturUrl)) {
                    // A final alias, so the callback can reach the holder that was bound at
                    // request time.
                    final CelebrityViewHolder boundHolder = holder;

                    // The result may arrive after the row has been recycled for someone else.
                    ImageLoader.load(picturUrl, new ImageLoader.Listener() {
                        @Override
                        public void onResult(Bitmap b) {

                            // only apply the image if the recycled row still shows the same celebrity
                            final String url = boundHolder.mCelebrity.getSmallImageUrl();

                            if(url != null && url.equals(picturUrl)) {
                                boundHolder.mPicture.setImageBitmap(b);
                            }
                        }
                    });
                }

                holder.mName.setText(celebrity.getName());
            }
        }

        return cell;
    }

    /**
     * All items are enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
