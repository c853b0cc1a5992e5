package com.quavilio.ui.adapterview;

import android.content.Context;

/**
 * One row of a GenericRefreshAdapter: its data and its view type. The adapter creates the
 * GenericViewHolder for the type and calls onBindView with this holder's data.
 */
public abstract class DataHolder {

    private Object mData;
    private int mType;

    public DataHolder(Object data, int type) {
        mData = data;
        mType = type;
    }

    public Object getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }

    public abstract void onBindView(Context context, GenericViewHolder holder, int position, Object data);
}
