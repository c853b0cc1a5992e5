/*
 * Backs an AdapterView with SortModel rows, each showing a name and, on the first row of its
 * letter, a letter header. setList swaps in a list the caller has already sorted and redraws.
 * getView asks getFirstPos whether its row is the first with that letter, so headers come out
 * right only when rows of one letter sit together.
 */
package com.telvara.util.sort;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sorted list. The first row of each letter shows the letter above the name; the
 * current city is shown in the highlight colour.
 */
public class SortAdapter extends BaseAdapter {
    private List<SortModel> list = new ArrayList<>();
    private Context mContext;
    private String currentCity;

    public SortAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the rows with an already sorted list.
     */
    public void setList(List<SortModel> list, String currentCity) {
        // Keeps the caller's list itself, not a copy, so later changes to that list appear in rows
        // drawn afterwards.
        this.list = list;
        this.currentCity = currentCity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows come back with their ViewHolder in the tag, which saves the findViewById
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_city, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SortModel model = list.get(position);
        // Example: letters A, A, B give headers at rows 0 and 2, because row 1 finds first
        // position 0. Both branches set visibility because a recycled row may still carry the
        // other state.
        if (position == getFirstPos(model.getSortLetters())) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(model.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(model.getName());
        // A null currentCity never equals a name, so then no row is highlighted.
        viewHolder.tvTitle.setTextColor(Color.parseColor(model.getName().equals(currentCity) ? "#3399FF" : "#333333"));
        return view;
    }

    /**
     * Index of the first row listed under the letter, or -1 when no row is.
     */
    public int getFirstPos(String letter) {
        // Scans from the top, so each drawn row may cost one pass over the list; every model needs
        // non-null letters.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }
}
