/*
 * Binds one invitation row and lets the user remind an invitee to complete certification. The
 * invitee's phone is shown with its middle digits masked. Depending on certification status, the
 * row shows either the reward amount or a reminder button. Tapping the reminder shows a loading
 * dialog and sends an asynchronous GET carrying the invitation id. The dialog is then dismissed,
 * and the server's message is toasted.
 */
package com.telvara.holder;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.manager.entity.Invitation;
import com.telvara.util.LoadingDialogUtil;

import org.json.JSONObject;

/**
 * Description:我的邀请
 **/
public class MyInvitationDataHolder extends DataHolder {
    public MyInvitationDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {
        View[] view = holder.getParams();
        TextView tvPhone= (TextView) view[0];
        TextView tvInvitationStatus= (TextView) view[1];
        TextView tvInvitationPirce= (TextView) view[2];
        TextView tvRemindAuthentication= (TextView) view[3];
        final Invitation invitation= (Invitation) obj;
        if (!TextUtils.isEmpty(invitation.target_mobile)){
            StringBuilder sb=new StringBuilder();
            // Characters at indexes 3 to 6 become asterisks, so 12345678901 becomes 123****8901. A
            // number of three characters or fewer is shown unchanged, and a five-character one
            // becomes 123** for input 12345.
            for (int i=0;i<invitation.target_mobile.length();i++){
                char digit=invitation.target_mobile.charAt(i);
                if(i>2&&i<7){//替换掉号码中间的4位
                    sb.append("*");
                }
                else {
                    sb.append(digit);
                }
            }
            tvPhone.setText(sb.toString());
        }
        //只有认证了(certification_status=2)才给奖励
        if (!TextUtils.isEmpty(invitation.certification_status)&&invitation.certification_status.equals("2")){
            // This branch is reached only when the status is exactly "2". The isEmpty check runs
            // first, so a null status goes to the else branch instead of throwing.
            tvInvitationPirce.setVisibility(View.VISIBLE);
            tvRemindAuthentication.setVisibility(View.GONE);
            tvInvitationPirce.setText("+"+invitation.invitation_award);
            tvInvitationStatus.setText("已认证");
            tvInvitationStatus.setTextColor(context.getResources().getColor(R.color.text_color_h));
        }
        else {
            // Uncertified invitees see the reminder instead of the reward. Each branch sets both
            // visibilities because row views are reused.
            tvInvitationPirce.setVisibility(View.GONE);
            tvRemindAuthentication.setVisibility(View.VISIBLE);
            tvInvitationStatus.setText("已注册");
            tvInvitationStatus.setTextColor(context.getResources().getColor(R.color.line_color));
        }
        /**提醒认证**/
        tvRemindAuthentication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRmind(invitation.id,context);
            }
        });
    }

    /**
     * 提醒认证
     **/
    private void loadRmind(String id, final Context context) {
        //发送提交申请
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(context, "提交中");
        // The dialog is shown before the request starts and dismissed in both callbacks, so it
        // also closes when the request fails.
        dialog.show();
        HttpManager.getInstance().doAsynGet("http://api.learnhub.example/sys/remind/certificate/"+id, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                if (dialog != null)
                    dialog.dismiss();
            }
            @Override
            public void onResponse(String result) throws Exception {
                if (dialog != null)
                    dialog.dismiss();
                JSONObject object = new JSONObject(result);
                String message=object.getString("message");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
