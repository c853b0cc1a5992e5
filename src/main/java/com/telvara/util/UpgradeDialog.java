/*
 * Offers an app upgrade described by an Upgrade object. It shows the version name and release
 * notes, and its two buttons either close the dialog or open the upgrade's url and then close. The
 * dialog is laid out from the activity's inflater at the width that Tools.getScreenSize reports
 * first, with its height wrapping the content.
 */
package com.telvara.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Upgrade;

/**
 * 描述:升级弹窗
 */

public class UpgradeDialog extends Dialog
{

    private Activity mActivity;
    private Upgrade mUpgrade;

    public UpgradeDialog(Activity activity, Upgrade upgrade)
    {
        super(activity, R.style.generic_dialog);
        // The activity is kept so that the update button can start the view intent from it.
        mActivity = activity;
        mUpgrade = upgrade;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_upgrade, null);
        setContentView(view, new ViewGroup.LayoutParams(Tools.getScreenSize()[0], ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        // mUpgrade is read without a null check, so the constructor needs a non-null Upgrade.
        tvVersionName.setText(mUpgrade.version_name);
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent.setText(mUpgrade.instruction);
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        findViewById(R.id.tvUpdate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new version is downloaded from its url by the browser.
                if (!TextUtils.isEmpty(mUpgrade.url)) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpgrade.url)));
                }
                // The dialog closes even when the url is empty and nothing opens.
                dismiss();
            }
        });
    }

}
