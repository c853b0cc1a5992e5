/*
 * LinearLayoutManager whose h() result can be forced to false with setScrollEnabled; while
 * enabled, it returns whatever the superclass returns.
 */
package com.telvara.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean isEnabled){
        scrollEnabled = isEnabled;
    }

    @Override
    public boolean h() {
        return scrollEnabled && super.h();
    }
}
