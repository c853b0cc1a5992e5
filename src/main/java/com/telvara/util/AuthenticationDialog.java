/*
 * Shows a full-width prompt whose message the caller can replace. Its confirm button opens
 * GenericActivity carrying an Action whose type is the simple name of NameAuthFragment. The
 * content string is stored by the constructor and applied only in onCreate, so it must be supplied
 * before the dialog is first shown. The cancel button only dismisses.
 */
package com.telvara.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.authentication.NameAuthFragment;

/**
 * 描述:用户认证弹窗
 */

public class AuthenticationDialog extends Dialog
{

    private Context mContext;
    private String mContent;

    public AuthenticationDialog(Context context)
    {
        super(context, R.style.generic_dialog);
        mContext = context;
    }

    public AuthenticationDialog(Context context, String content)
    {
        this(context);
        mContent = content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the layout params come from setContentView below: the
        // width is the first value returned by Tools.getScreenSize() and the height wraps the
        // content.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_authentication, null);
        setContentView(view, new ViewGroup.LayoutParams(Tools.getScreenSize()[0], ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        // A null or empty message keeps whatever text the layout itself defines.
        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
        }
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        findViewById(R.id.tvGo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Action action = new Action();
                // GenericActivity receives this class name as the Action type, with the title and
                // the Action under the two extra keys below.
                action.type = NameAuthFragment.class.getSimpleName();
                Intent intent = new Intent(mContext, GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "认证");
                intent.putExtra("android.intent.extra.ACTION", action);
                mContext.startActivity(intent);
                dismiss();
            }
        });
    }

}
