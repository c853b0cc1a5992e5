package com.quavilio.ui.adapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One cell of an ItemAdapter: its data and the view that shows it.
 */
public abstract class AdapterItem {

    private Object mData;

    public AdapterItem(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /**
     * Builds the view of this cell for the adapter's list or grid.
     */
    public abstract View getView(Context context, ViewGroup parent);
}
