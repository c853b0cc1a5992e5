/*
 * Shows the progress of a view-based cash-back share task and lets the user share an invitation
 * link. onCreateView reads the object stored under "data" in the Action from getExtraData. It
 * builds two HTML snippets from either a ShareTask.ShareGroup or a SubmitComment, and copies six
 * share fields into instance state. The click handlers on the share rows and on the more-share
 * text read that state through getShareTitle and getShareContent, so the fields hold values only
 * after onCreateView has run. shareToPlatform either sends the link through ShareAction, with one
 * shared listener that only logs, or shows a QR code dialog.
 */
package com.telvara.module.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Share;
import com.telvara.manager.entity.ShareTask;
import com.telvara.manager.entity.SubmitComment;
import com.telvara.module.BaseFragment;
import com.telvara.util.QrCodeDialog;
import com.telvara.util.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.j;

public class ShareGroupFragment extends BaseFragment {
    /**
     * Share text fields, filled only in the two data branches of onCreateView; if neither branch
     * runs they stay null, and string concatenation in getShareTitle and getShareContent then
     * inserts the text null.
     */
    private String courseName;
    private String shortName;
    private String awaitAmount;
    private String registAmount;
    private String logoUrl;
    private String invitationUrl;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share_group, null);
        final ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        final TextView tvSubject = (TextView) view.findViewById(R.id.tvSubject);
        // The cast assumes getExtraData returns an Action. The value under the key data picks the
        // branch below; any other type leaves both HTML builders empty, so the two text views show
        // nothing.
        Action action = (Action) getExtraData();
        Object data = action.get("data");
        StringBuilder titleHtml = new StringBuilder();
        StringBuilder subjectHtml = new StringBuilder();
        // Worked example: surplus_view_counts 5 and most_view_counts 10 give 还需<font
        // color='#FA4535'>5人</font>浏览就可以获得<font color='#FA4535'>10元</font>返现, with the numbers and
        // units rendered in red.
        if (data instanceof ShareTask.ShareGroup) {
            ShareTask.ShareGroup shareGroup = (ShareTask.ShareGroup) data;
            ivIcon.setImageResource(R.drawable.share_group_icon);
            titleHtml.append("还需");
            titleHtml.append("<font color='#FA4535'>");
            titleHtml.append(shareGroup.surplus_view_counts);
            titleHtml.append("人");
            titleHtml.append("</font>");
            titleHtml.append("浏览就可以获得");
            titleHtml.append("<font color='#FA4535'>");
            titleHtml.append(shareGroup.most_view_counts);
            titleHtml.append("元");
            titleHtml.append("</font>");
            titleHtml.append("返现");

            subjectHtml.append("赶快邀请你的好友吧，已有");
            subjectHtml.append("<font color='#FA4535'>");
            subjectHtml.append(shareGroup.view_counts);
            subjectHtml.append("人");
            subjectHtml.append("</font>");
            subjectHtml.append("浏览");
            shortName = shareGroup.short_name;
            courseName = shareGroup.name;
            awaitAmount = shareGroup.await_amount;
            invitationUrl = shareGroup.invitation_url;
            registAmount = shareGroup.regist_amount;
            logoUrl = shareGroup.logo;
        } else if (data instanceof SubmitComment) {
            SubmitComment task = (SubmitComment) data;
            // Only status 1 selects the organisation icon and the review wording; any other value,
            // including 0, falls to the course branch. Both sub-branches build the same title HTML
            // and differ only in icon and subject lead text.
            if (task.status == 1) {//机构评论
                ivIcon.setImageResource(R.drawable.share_org_icon);
                titleHtml.append("还需");
                titleHtml.append("<font color='#FA4535'>");
                titleHtml.append(task.surplus_view_counts);
                titleHtml.append("人");
                titleHtml.append("</font>");
                titleHtml.append("浏览就可以获得");
                titleHtml.append("<font color='#FA4535'>");
                titleHtml.append(task.most_view_counts);
                titleHtml.append("元");
                titleHtml.append("</font>");
                titleHtml.append("返现");

                subjectHtml.append("赶快分享你的评价吧，已有");
                subjectHtml.append("<font color='#FA4535'>");
                subjectHtml.append(task.view_counts);
                subjectHtml.append("人");
                subjectHtml.append("</font>");
                subjectHtml.append("浏览");
            } else {//课程评论
                ivIcon.setImageResource(R.drawable.share_course_icon);
                titleHtml.append("还需");
                titleHtml.append("<font color='#FA4535'>");
                titleHtml.append(task.surplus_view_counts);
                titleHtml.append("人");
                titleHtml.append("</font>");
                titleHtml.append("浏览就可以获得");
                titleHtml.append("<font color='#FA4535'>");
                titleHtml.append(task.most_view_counts);
                titleHtml.append("元");
                titleHtml.append("</font>");
                titleHtml.append("返现");

                subjectHtml.append("赶快分享你的心得吧，已有");
                subjectHtml.append("<font color='#FA4535'>");
                subjectHtml.append(task.view_counts);
                subjectHtml.append("人");
                subjectHtml.append("</font>");
                subjectHtml.append("浏览");
            }
            // These copies sit after the status split, so both comment kinds feed the same link
            // and reward amounts into the share text.
            shortName = task.short_name;
            courseName = task.name;
            awaitAmount = task.await_amount;
            invitationUrl = task.invitation_url;
            registAmount = task.regist_amount;
            logoUrl = task.logo;
        }
        // Html.fromHtml turns the font tags into coloured spans; setting the raw builder text
        // would show the tags literally.
        tvTitle.setText(Html.fromHtml(titleHtml.toString()));
        tvSubject.setText(Html.fromHtml(subjectHtml.toString()));
        View rlWeixin = view.findViewById(R.id.rlWeixin);
        View rlQq = view.findViewById(R.id.rlQq);
        View rlFaceToFace = view.findViewById(R.id.rlFaceToFace);
        View rlQrcode = view.findViewById(R.id.rlQrcode);
        // Row-to-id mapping: WeChat row 0, QQ row 1, face-to-face row 2 (the QR dialog in
        // shareToPlatform), QR code row 3 (WEIXIN_CIRCLE in shareToPlatform).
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
        View tvMoreShare = view.findViewById(R.id.tvMoreShare);
        tvMoreShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from is 0 here, while the teacher invitation screen passes 1. Unlike that
                // screen, this one also passes the logo as imageUrl.
                Share share = new Share();
                share.from = 0;
                share.title = getShareTitle();
                share.content = getShareContent();
                share.shareUrl = invitationUrl;
                share.imageUrl = logoUrl;
                ShareDialog dialog = new ShareDialog(getActivity(), share);
                dialog.show();
            }
        });
        return view;
    }

    /**
     * Example: shortName A, courseName B and awaitAmount 200 give 我在[A]学习[B]，帮你省了200元学费，快来参团吧.
     */
    private String getShareTitle() {
        return "我在["
                + shortName
                + "]学习["
                + courseName
                + "]，帮你省了"
                + awaitAmount
                + "元学费，快来参团吧";
    }

    /**
     * Example: registAmount 50 and awaitAmount 200 give 现在送你50元注册现金和200元学费.
     */
    private String getShareContent() {
        return "现在送你" + registAmount
                + "元注册现金和"
                + awaitAmount
                + "元学费";
    }

    /**
     * Builds the same link payload for every id, even id 2, which uses only url. Ids outside 0 to
     * 3 build the payload and then do nothing.
     */
    private void shareToPlatform(int platFormId) {
        UMImage image = null;
        String content = getShareContent();
        // TextUtils.isEmpty is true for both null and empty strings, so either case falls back to
        // the launcher icon as the thumbnail.
        if (!TextUtils.isEmpty(logoUrl)) {
            image = new UMImage(getActivity(), logoUrl);
        } else {
            image = new UMImage(getActivity(), R.mipmap.ic_launcher);
        }
        String title = getShareTitle();
        String url = invitationUrl;
        j mShareLink = new j(url);//分享的链接
        mShareLink.b(title);//title为分享链接缩略图旁边标题
        mShareLink.a(image);//image为分享链接缩略图
        mShareLink.a(content);//content参数为描述部分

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
            // Face-to-face sharing bypasses ShareAction; the dialog gets only the raw invitation
            // URL, not the title, content or image.
            QrCodeDialog shareQrCodeDialog = new QrCodeDialog(getActivity(), url, false);
            shareQrCodeDialog.show();
        } else if (platFormId == 3) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(mShareLink)
                    .setCallback(shareListener)
                    .share();
        }
    }

    /**
     * One listener instance is reused by every ShareAction call here. It only writes debug logs on
     * result and error, so the user sees no message on failure or cancel.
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
            // The throwable is checked for null before getMessage, so the error log line itself
            // cannot throw.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
