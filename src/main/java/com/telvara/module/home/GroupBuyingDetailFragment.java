/*
 * Builds the detail page of one group-buying item from a GroupBuyingDetail, loaded in the
 * background by an id and an item id taken from an Action. The view shows the organisation, cover,
 * name, original price, discount text, the largest amount returned after sign-up (computed by
 * subtract), avatars, a joined count and an HTML notice, with coloured spans on the amounts. Two
 * buttons open a ShareDialog with an invitation message or a FaceToFaceDialog for the same
 * invitation URL. The host activity's title is also set to the item name.
 */
package com.telvara.module.home;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.GroupBuyingDetail;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.FaceToFaceDialog;
import com.telvara.util.ShareDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.math.BigDecimal;

public class GroupBuyingDetailFragment extends BaseLoadFragment {

    /**
     * Key under which doBackgroundLoad reads the item id from the Action.
     */
    public final static String ITEM_ID = "item_id";

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final GroupBuyingDetail detail = (GroupBuyingDetail) result;
        // 设置标题
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitle);
        tvTitle.setText(detail.name);

        View content = inflater.inflate(R.layout.fragment_group_buying_detail, null);

        TextView tvOrgName = (TextView) content.findViewById(R.id.tvOrgName);
        tvOrgName.setText(detail.org_name);    // 机构名

        // 封面图
        SimpleDraweeView ivIcon = (SimpleDraweeView) content.findViewById(R.id.ivIcon);
        Tools.setImage(ivIcon, detail.cover);

        TextView tvName = (TextView) content.findViewById(R.id.tvName);
        tvName.setText(detail.name);

        TextView tvPrice = (TextView) content.findViewById(R.id.tvPrice);
        SpannableStringBuilder sb = new SpannableStringBuilder("原价 ");
        sb.append(getResources().getText(R.string.rmb));
        sb.append(detail.price);
        sb.append("元");
        // The label "原价 " is three characters long, so the span from index 3 colours the rmb
        // string, the price and the unit but not the label.
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_b)), 3, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(sb);

        TextView tvCheap = (TextView) content.findViewById(R.id.tvCheap);
        tvCheap.setText(detail.discount_percent);

        TextView tvMostPrice = (TextView) content.findViewById(R.id.tvMostPrice);
        SpannableStringBuilder sb1 = new SpannableStringBuilder("报名后最高返 ");
        sb1.append(getResources().getText(R.string.rmb));
        // The difference of price and discount_price; for example, "300" and "200" give "100".
        sb1.append(subtract(detail.price, detail.discount_price));
        sb1.append("元");
        // Index 6 is the space after the six-character label, so the colour runs from there over
        // the amount and the unit.
        sb1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_e)), 6, sb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMostPrice.setText(sb1);

        // 设置团长头像
        SimpleDraweeView ivUserOne = (SimpleDraweeView) content.findViewById(R.id.ivUserOne);
        SimpleDraweeView ivUserTwo = (SimpleDraweeView) content.findViewById(R.id.ivUserTwo);
        SimpleDraweeView ivUserThree = (SimpleDraweeView) content.findViewById(R.id.ivUserThree);
        // When there is no leader avatar, ivUserOne keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(detail.head_avatar)) {
            Tools.setImage(ivUserOne, detail.head_avatar);
        }

        // 恰有两个头像时显示下标0和1的图片，其余情况只显示下标0的图片
        String[] avatars = detail.bespeak_group_user_avatar;
        if (avatars != null && avatars.length > 0) {
            // case 2 has no break and runs on into default, so both ivUserThree and ivUserTwo are
            // set.
            switch (avatars.length) {
                case 2:
                    ivUserThree.setVisibility(View.VISIBLE);
                    Tools.setImage(ivUserThree, avatars[1]);
                default:
                    ivUserTwo.setVisibility(View.VISIBLE);
                    Tools.setImage(ivUserTwo, avatars[0]);
            }
        }


        // 已有多少人报名预约参团，串字
        TextView tvJoined = (TextView) content.findViewById(R.id.tvJoined);
        SpannableStringBuilder sb2 = new SpannableStringBuilder("已有");
        sb2.append(detail.bespeak_user_count);
        sb2.append("人");
        // The span runs from offset 2 to the current end, covering the count and "人". Because it
        // is SPAN_EXCLUSIVE_EXCLUSIVE, the text appended next stays uncoloured. For a count of 12,
        // "已有12人" has five characters and the span is [2,5).
        sb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_e)), 2, sb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb2.append("预约参团，赶快邀请好友参团吧");
        tvJoined.setText(sb2);

        // 好友助力
        Button btnInvitation = (Button) content.findViewById(R.id.btnInvitation);
        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Share share = new Share();
                share.from = 4;
                share.title = "快来团！我刚报名了[" + detail.name + "]";
                share.content = "[伴课·" + detail.short_name + "]一起送你" + detail.regist_amount+ "元注册奖金和" + detail.await_amount + "元学费";
                // The link shared here is the same invitation_url that the face-to-face dialog
                // receives.
                share.shareUrl = detail.invitation_url;
                share.imageUrl = detail.logo;
                ShareDialog sd = new ShareDialog(getActivity(), share);
                sd.show();
            }
        });
        // 面对面参团
        Button btnFaceToFace = (Button) content.findViewById(R.id.btnFaceToFace);
        btnFaceToFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FaceToFaceDialog fd = new FaceToFaceDialog(getActivity(), detail.invitation_url, true);
                fd.show();
            }
        });

        // 提示消息
        TextView tvNotice = (TextView) content.findViewById(R.id.tvNotice);
        // The amounts are spliced into font-colour markup, which Html.fromHtml turns into coloured
        // spans.
        String text = "团长，每参团成功1人，获得<font color='#FA4535'>" + detail.reward_invitation_enrol_max + "元</font>返现;团员，参团成功后，最高可获得<font color='#FA4535'>"
                + detail.await_amount + "元</font>返现";
        tvNotice.setText(Html.fromHtml(text));

        return content;
    }

    /**
     * 两个金额相减，先按整数计算，失败时按小数计算
     */
    private String subtract(String confirmPrice, String discountPrice) {
        String result;
        try {
            // Integer.valueOf throws NumberFormatException for decimals, null or values outside
            // the int range, which sends the calculation to BigDecimal.
            int confirmValue = Integer.valueOf(confirmPrice);
            int discountValue = Integer.valueOf(discountPrice);
            result = String.valueOf(confirmValue - discountValue);
        } catch (Exception e) {
            // 金额不一定就是整数
            BigDecimal confirmAmount = new BigDecimal(confirmPrice);
            BigDecimal discountAmount = new BigDecimal(discountPrice);
            BigDecimal difference = confirmAmount.subtract(discountAmount);
            // The result passes through doubleValue, so "299.5" minus "199" gives "100.5" and
            // "300.00" minus "200.00" gives "100.0". Input that BigDecimal cannot parse, or null,
            // throws out of this method.
            result = String.valueOf(difference.doubleValue());
        }
        return result;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable param) throws Exception {
        Action action = (Action) param;
        // The cast assumes the load parameter is an Action carrying both ids.
        String groupId = action.getString("id");
        String item_id = action.getString(ITEM_ID);
        return DataManager.getGroupBuyingDetail(groupId, item_id);
    }

    @Override
    protected void onResultIsNull(LinearLayout layout) {

    }
}
