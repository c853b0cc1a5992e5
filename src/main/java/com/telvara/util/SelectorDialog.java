/*
 * Presents a bottom-anchored picker sheet that hosts a non-cyclic WheelView over the caller's
 * adapter and reports the chosen index through its own OnClickListener. The wheel's change
 * listener records the latest index in mPos. The OK button dismisses the dialog and then passes
 * that value to the registered listener; cancel only dismisses. setOnClickListener must be called
 * before OK can be tapped.
 */
package com.telvara.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavilio.ui.wheelview.AbstractWheelAdapter;
import com.quavilio.ui.wheelview.OnWheelChangedListener;
import com.quavilio.ui.wheelview.WheelView;
import com.quavilio.util.Tools;
import com.telvara.R;

/**
 * 描述:选择弹窗
 */

public class SelectorDialog extends Dialog
{

    private Context mContext;
    private AbstractWheelAdapter mAdapter;
    private SelectorDialog.OnClickListener mOnClickListener;
    /**
     * Starts at 0 and changes only when the wheel moves, so confirming without scrolling reports
     * position 0.
     */
    private int mPos = 0;

    public SelectorDialog(Context context, AbstractWheelAdapter adapter)
    {
        super(context, R.style.generic_dialog);
        mContext = context;
        mAdapter = adapter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_selector, null);
        int dialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_selector_height);
        setContentView(view, new ViewGroup.LayoutParams(Tools.getScreenSize()[0], dialogHeight));
        WheelView numView = new WheelView(mContext);
        // Added after the existing children of the inflated LinearLayout.
        view.addView(numView);
        numView.setCyclic(false);
        numView.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_main));
        numView.setViewAdapter(mAdapter);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        numView.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // Only the newest index is kept; the values passed during a scroll overwrite one
                // another.
                mPos = newValue;
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissal happens before the callback, so the listener runs while this dialog is
                // already closing.
                dismiss();
                mOnClickListener.onClick(mPos);
            }
        });
    }

    public interface OnClickListener
    {
        void onClick(int position);
    }

    public void setOnClickListener(OnClickListener clickListener)
    {
        mOnClickListener = clickListener;
    }

}
