/*
 * Shows the reward for inviting enrolment teachers and lets the user share a fixed recruiting
 * message. loadData fetches an InvitationTeacher through ApiService. createView casts its data
 * argument to that type, stores it in the invitation field and fills the two text views. The share
 * rows and the more-share text use the same platform-id dispatch as the group share screen. Title
 * and content are constant strings; only the link and logo come from the stored invitation.
 */
package com.telvara.module.invite;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.InvitationTeacher;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.QrCodeDialog;
import com.telvara.util.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.j;

import java.io.Serializable;

public class TeacherInvitationFragment extends BaseLoadFragment {
    /**
     * Set in createView and read by every click handler, which can fire only after createView has
     * attached them.
     */
    private InvitationTeacher invitation;

    @Override
    protected View createView(Serializable data, LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        invitation = (InvitationTeacher) data;
        View contentView = inflater.inflate(R.layout.fragment_teacher_invitation, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tvContent);
        // Example: Inviter_regist_money 20 gives 每邀请一名招生老师审核通过后，可以获得20元返现.
        tvTitle.setText(new StringBuilder().
                append("每邀请一名招生老师审核通过后，可以获得")
                .append(invitation.Inviter_regist_money)
                .append("元返现").toString());
        // append, unlike setText, keeps any text the view already holds, such as text from the
        // layout, and adds after it; count 3 appends 您已经邀请3位招生老师.
        tvContent.append(new StringBuilder()
                .append("您已经邀请")
                .append(invitation.count)
                .append("位招生老师").toString());
        View rlWeixin = contentView.findViewById(R.id.rlWeixin);
        View rlQq = contentView.findViewById(R.id.rlQq);
        View rlFaceToFace = contentView.findViewById(R.id.rlFaceToFace);
        View rlQrcode = contentView.findViewById(R.id.rlQrcode);
        TextView tvMoreShare = (TextView) contentView.findViewById(R.id.tvMoreShare);
        rlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(0);
            }
        });
        rlQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(1);
            }
        });
        rlFaceToFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(2);
            }
        });
        rlQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(3);
            }
        });
        tvMoreShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share share = new Share();
                // from is 1 here and no imageUrl is set, so ShareDialog gets only the title, the
                // content and the invitation URL.
                share.from = 1;
                share.title = getShareTitle();
                share.content = getShareContent();
                share.shareUrl = invitation.invitation_url;
                ShareDialog dialog = new ShareDialog(getActivity(), share);
                dialog.show();
            }
        });
        return contentView;
    }

    /**
     * Neither text depends on the loaded invitation, so every share carries the same message and
     * only the link and thumbnail vary.
     */
    private String getShareContent() {
        return "招生老师邀请学生报名成功，直接获得3%~5%的返点";
    }

    private String getShareTitle() {
        return "赶快成为乐学的招生老师吧，一大波福利等着你！";
    }

    /**
     * Left empty because this fragment builds all of its content in createView.
     */
    @Override
    protected void initLayout(LinearLayout llContent) {

    }

    /**
     * Any exception from the ApiService request leaves this method as declared, for the base class
     * to handle.
     */
    @Override
    protected Serializable loadData(Serializable tag) throws Exception {
        return ApiService.getInvitationTeacher();
    }

    /**
     * 分享
     *
     * @param platFormId 0 微信,1 QQ,2 面对面二维码,3 微信朋友圈
     */
    private void shareToPlatform(int platFormId) {
        String title = getShareTitle();
        String content = getShareContent();
        UMImage image = null;
        // A null or empty logo falls back to the launcher icon.
        if (!TextUtils.isEmpty(invitation.logo)) {
            image = new UMImage(getActivity(), invitation.logo);
        } else {
            image = new UMImage(getActivity(), R.mipmap.ic_launcher);
        }
        String url = invitation.invitation_url;
        j mShareLink = new j(url);//分享的链接
        mShareLink.b(title);//title为分享链接缩略图旁边标题
        mShareLink.a(image);//image为分享链接缩略图
        mShareLink.a(content);//content参数为描述部分

        // Ids outside 0 to 3 build the link payload and then do nothing; id 2 ignores the payload
        // and shows only the URL as a QR code.
        if (platFormId == 0) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(mShareLink)
                    .setCallback(shareListener)
                    .share();
        } else if (platFormId == 1) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(mShareLink)
                    .setCallback(shareListener)
                    .share();
        } else if (platFormId == 2) {
            QrCodeDialog shareQrCodeDialog = new QrCodeDialog(getActivity(), invitation.invitation_url, false);
            shareQrCodeDialog.show();
        } else if (platFormId == 3) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(mShareLink)
                    .setCallback(shareListener)
                    .share();
        }
    }

    /**
     * Every ShareAction from this fragment shares this listener; results and errors are only
     * logged at debug level, and start and cancel are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
        * @descrption 分享开始的回调
        */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
