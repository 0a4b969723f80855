/*
 * Draws the theme's list divider after each visible child of a RecyclerView: below the child for
 * VERTICAL_LIST, and to its right otherwise. getItemOffsets reserves the same space, so a divider
 * does not overlap a row. A theme without a divider drawable turns off both the drawing and the
 * offsets.
 */
package com.garrobex.mobile.moviefone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a RecyclerView.
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    /**
     * Any value other than VERTICAL_LIST is treated as horizontal.
     */
    private int mOrientation;

    public DividerItemDecorator(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read; mDivider keeps the
        // drawable.
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL_LIST) {
                // Example: a child with bottom 100, bottom margin 4 and a divider 2 pixels tall
                // gets the divider from 104 to 106, spanning the parent's width inside its
                // padding.
                final int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                final int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL_LIST) {
            // Each item, the last one included, gets space below it equal to the divider height,
            // which is the band onDraw fills.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
