/*
 * Builds a modal loading dialog with an optional message but does not show it. The caller shows it
 * and must also dismiss it, because back presses and outside touches are disabled.
 */
package com.telvara.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvara.R;

/**
 * 描述:正在加載動畫弹窗
 */

public class LoadingDialogUtil
{

    public static Dialog createLoadingDialog(Context context, String tipMsg)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        // A non-empty tip gets an ellipsis, so "Saving" displays as "Saving..."; a null or empty
        // tip hides the text view entirely.
        if (!TextUtils.isEmpty(tipMsg)) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(tipMsg + "...");
        } else {
            tvMsg.setVisibility(View.GONE);
        }
        Dialog loadingDialog = new Dialog(context, R.style.generic_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The content fills the dialog window in both directions.
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}
