package com.quavilio.ui.adapterview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A ViewHolder that keeps the child views of its row, in the order given, for DataHolder.onBindView.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

    private View[] mParams;

    public GenericViewHolder(View itemView, View... params) {
        super(itemView);
        mParams = params;
    }

    public View[] getParams() {
        return mParams;
    }
}
