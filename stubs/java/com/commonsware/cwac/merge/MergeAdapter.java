// Stand-in for the cwac-merge library's MergeAdapter: one ListAdapter that shows, in order, the
// rows of several adapters and single views, each of which can be switched off (setActive).
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** One part of the list: an adapter, or a single view with its enabled flag. */
    private static class Piece {
        final ListAdapter adapter;
        final View view;
        final boolean enabled;
        boolean active = true;

        Piece(ListAdapter adapter, View view, boolean enabled) {
            this.adapter = adapter;
            this.view = view;
            this.enabled = enabled;
        }

        int count() {
            if (!active) return 0;
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null, true));
        adapter.registerDataSetObserver(observer);
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(null, view, enabled));
    }

    /** Shows or hides a single view added with addView. */
    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    private Piece pieceAt(int position, int[] offset) {
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                offset[0] = position;
                return piece;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece piece : pieces) {
            total += piece.count();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        if (piece == null) return null;
        return piece.adapter != null ? piece.adapter.getItem(offset[0]) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        if (piece != null && piece.adapter != null) {
            return piece.adapter.getItemId(offset[0]);
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                total += piece.adapter.getViewTypeCount();
            }
        }
        return total;
    }

    /** Single views are never recycled; each adapter keeps its own range of view types. */
    @Override
    public int getItemViewType(int position) {
        int base = 1;
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                if (piece.adapter == null) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                int type = piece.adapter.getItemViewType(position);
                return type < 0 ? type : base + type;
            }
            position -= size;
            if (piece.adapter != null) {
                base += piece.adapter.getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        if (piece == null) return false;
        return piece.adapter != null ? piece.adapter.isEnabled(offset[0]) : piece.enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        if (piece.adapter != null) {
            return piece.adapter.getView(offset[0], convertView, parent);
        }
        return piece.view;
    }
}
