/*
 * Shows a bottom sheet of share targets. A tap sends the dialog's title, text, image and link
 * through a Umeng ShareAction for that platform, then closes the sheet. onCreate first merges the
 * optional Share into the field defaults, and the button handlers read the merged fields. Each
 * handler casts the context to Activity, so the dialog must be built with an Activity. Results
 * come back through umShareListener, which only toasts and logs.
 */
package com.telvara.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Share;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 描述:第三方分享弹窗 [需要传递内容,图片,链接]
 */

public class ShareDialog extends Dialog
{
    private Context mContext;
    private Share mShare;

    /**
     * Stays null unless a Share was supplied, since onCreate assigns it only inside the mShare
     * check. In that case the default title, the default text and the empty link are used as they
     * are.
     */
    UMImage image;
    String title = "半课";
    String content = "用一半的钱，上好课";
    String shareUrl = "";
    /**
     * 处理分享的监听
     */
    private UMShareListener umShareListener = new UMShareListener()
    {
        //分享成功的回调
        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            Log.d("plat", "platform" + platform);
            // Each callback puts the string form of the platform constant into the toast text.
            Toast.makeText(mContext, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        //分享错误的回调
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            Toast.makeText(mContext, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The throwable can be null, so its message is logged only when one is present.
            if (t != null) {

                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        //分享取消的回调
        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            Toast.makeText(mContext, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    public ShareDialog(Context context)
    {
        super(context, R.style.generic_dialog);
        mContext = context;
    }

    /**
     * The one-argument constructor leaves mShare null, which keeps every field at its default and
     * leaves the image null.
     */
    public ShareDialog(Context context, Share share)
    {
        super(context, R.style.generic_dialog);
        mContext = context;
        mShare = share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        int dialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_share_height);
        setContentView(view, new ViewGroup.LayoutParams(Tools.getScreenSize()[0], dialogHeight));
        getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // Each Share field replaces its default only when non-empty; for example, a Share with a
        // title but empty content shares that title with the default text.
        if (mShare != null) {
            if (!TextUtils.isEmpty(mShare.title)) {
                title = mShare.title;
            }
            if (!TextUtils.isEmpty(mShare.content)) {
                content = mShare.content;
            }
            // With no image URL, the launcher icon is decoded from resources, so a supplied Share
            // always yields a non-null image.
            if(!TextUtils.isEmpty(mShare.imageUrl))
            {
                image =new UMImage(mContext, mShare.imageUrl);

            }else
            {
                image =new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
            }
            if (!TextUtils.isEmpty(mShare.shareUrl)) {
                shareUrl = mShare.shareUrl;
            }
        }

        findViewById(R.id.llWeixin).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(title)
                        .withText(content)
                        .withMedia(image)
                        .withTargetUrl(shareUrl)
                        .setCallback(umShareListener)
                        .share();
                // share() is issued before dismiss(), and the listener toasts through mContext
                // rather than the dialog, so results can still show after the sheet closes.
                dismiss();
            }
        });
        // Sends the same payload as the WEIXIN button, and only the SHARE_MEDIA constant differs;
        // the same holds for the WEIXIN_CIRCLE and QZONE handlers.
        findViewById(R.id.llQq).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ)
                        .withTitle(title)
                        .withText(content)
                        .withMedia(image)
                        .withTargetUrl(shareUrl)
                        .setCallback(umShareListener)
                        .share();
                dismiss();
            }
        });
        findViewById(R.id.llWeixinCircle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(title)
                        .withText(content)
                        .withMedia(image)
                        .withTargetUrl(shareUrl)
                        .setCallback(umShareListener)
                        .share();
                dismiss();
            }
        });
        findViewById(R.id.llQqZone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE)
                        .withTitle(title)
                        .withText(content)
                        .withMedia(image)
                        .withTargetUrl(shareUrl)
                        .setCallback(umShareListener)
                        .share();
                dismiss();
            }
        });
        findViewById(R.id.llWeibo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The SINA handler sends only the text and the image, with no title or target
                // link, so title and shareUrl never reach this platform.
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA)
                        .withText(content)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
                dismiss();
            }
        });
    }
}
