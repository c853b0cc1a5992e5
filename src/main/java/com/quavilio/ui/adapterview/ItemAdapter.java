/*
 * Keeps AdapterItems in a list for a ListView or GridView: each item builds its own row and
 * supplies the object that getItem returns. Every mutator calls notifyDataSetChanged right after
 * changing the list.
 */
package com.quavilio.ui.adapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView/GridView adapter of AdapterItems; each change shows at once.
 */
public class ItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AdapterItem> mItems = new ArrayList<>();

    public ItemAdapter(Context context) {
        mContext = context;
    }

    public void add(AdapterItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<AdapterItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(AdapterItem item) {
        // Removes the first element equal to item. If item is absent nothing changes, but
        // observers are still notified.
        mItems.remove(item);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        mItems.remove(position);
        notifyDataSetChanged();
    }

    public AdapterItem getAdapterItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the ids of later items shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).getView(mContext, parent);
    }
}
