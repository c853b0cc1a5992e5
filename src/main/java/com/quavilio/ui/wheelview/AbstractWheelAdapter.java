package com.quavilio.ui.wheelview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a WheelView. getItem may reuse convertView, which is a view this adapter
 * returned before, or null.
 */
public abstract class AbstractWheelAdapter {

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    public abstract int getItemsCount();
}
