/*
 * Shows the invite-a-friend screen once the invitation URL has loaded. doBackgroundLoad fetches
 * the URL through NetManager, and onCreateViewCompletely casts the result to InvitationUrl, keeps
 * its URL in the url field and wires the buttons. Four platform rows call shareApi with positions
 * 0 to 3, which send a fixed title, text and launcher icon through a Umeng ShareAction and report
 * the outcome through umShareListener; the share button opens a ShareDialog instead. Two text
 * buttons open GenericActivity with an Action naming the ranking or the my-invitation fragment.
 */
package com.telvara.module.invite;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.util.PrefUtil;
import com.telvara.R;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.InvitationUrl;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.util.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;

/**
 * 邀请好友
 *
 */
public class InvitationFragment extends BaseLoadFragment {

    /**
     * Set from the loaded result before any click listener is attached, and read as the target URL
     * by both share paths.
     */
    String url;

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitation, null);
        // The result is cast to the InvitationUrl type that doBackgroundLoad returns from
        // NetManager.
        InvitationUrl invitationUrl = (InvitationUrl) result;
        url = invitationUrl.invitation_url;

        TextView tvShare = (TextView) view.findViewById(R.id.tvShare);
        TextView tvRank = (TextView) view.findViewById(R.id.tvRank);
        TextView tvInvitation = (TextView) view.findViewById(R.id.tvInvitation);
        View rlWeixin = view.findViewById(R.id.rlWeixin);
        View rlQq = view.findViewById(R.id.rlQq);
        View rlWeibo = view.findViewById(R.id.rlWeibo);
        View rlQrcode = view.findViewById(R.id.rlQrcode);

        //第三方
        rlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApi(0);
            }
        });
        rlQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApi(1);
            }
        });
        rlWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApi(2);
            }
        });
        rlQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApi(3);
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the button to the pressed background once tapped; nothing in this class
                // sets it back.
                tvShare.setBackgroundResource(R.drawable.login_button_select);
                Share share = new Share();
                StringBuilder sb = new StringBuilder();
                // The title places the stored username between two fixed phrases.
                share.title = sb.append("Hi同学，").append(PrefUtil.getString("username")).append("送你20元现金和50%的学费，以后培训省钱了").toString();
                share.content = "我学习一直用半课，培训有保障，这里的所有课程都可节省50%的学费。";
                share.shareUrl = url;
                // This path goes through ShareDialog rather than shareApi, and umShareListener is
                // not passed to it.
                ShareDialog shareDialog = new ShareDialog(getActivity(), share);
                shareDialog.show();
            }
        });
        tvRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                // GenericActivity receives the fragment's simple class name as the Action type
                // plus a title, under the same string extra keys used wherever this package opens
                // GenericActivity.
                action.type = AllRankingFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "排行榜");
                startActivity(intent);
            }
        });
        tvInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = MyInvitationListFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "我的邀请");
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        // Whatever this returns becomes the result cast to InvitationUrl in
        // onCreateViewCompletely.
        return NetManager.getInvitationUrl();
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {

    }

    /**
     * Shared by all four shareApi targets; each callback shows a short toast naming the platform,
     * and onError also logs the throwable's message when one is given.
     */
    private UMShareListener  umShareListener =  new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 分享
     */
    private void shareApi(int position) {

        String title = "邀请注册送现金";
        String content = "成功邀请好友注册人人学，好友奖获得【注册赠送金额】20元现金。您将直接获得【每邀请1人注册认证奖励金额】5元现金奖励";
        // The launcher icon is decoded into a bitmap on every call and used as the share image.
        UMImage image = new UMImage(getActivity(), BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher));

        // Position selects the platform: 0 WEIXIN, 1 QQ, 2 SINA, 3 WEIXIN_CIRCLE; any other value
        // shares nothing.
        if(position == 0){
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withTitle(title)
                    .withText(content)
                    .withMedia(image)
                    .withTargetUrl(url)
                    .setCallback(umShareListener)
                    .share();

        }else if(position == 1){
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                    .withTitle(title)
                    .withText(content)
                    .withMedia(image)
                    .withTargetUrl(url)
                    .setCallback(umShareListener)
                    .share();

        }else if(position == 2){
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                    .withTitle(title)
                    .withText(content)
                    .withMedia(image)
                    .withTargetUrl(url)
                    .setCallback(umShareListener)
                    .share();
        }else if(position == 3){
            // Unlike the other three, this call sets no title and no target URL, so only the text
            // and image are sent.
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withText(content)
                    .withMedia(image)
                    .setCallback(umShareListener)
                    .share();
        }
    }

}
