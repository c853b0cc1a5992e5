/*
 * Binds one system-message row with title, content, time and an unread marker shown while status
 * is "0". A tap on an unread message first marks it read on the bound object and hides the marker.
 * It then posts a RefreshPersonalInfoEvent with readNum 1 on the default EventBus. Every tap opens
 * the message detail in GenericActivity with the message object in the Action.
 */
package com.telvara.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.SystemMessage;
import com.telvara.manager.event.RefreshPersonalInfoEvent;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.SystemMessageDetailFragment;

import org.greenrobot.eventbus.EventBus;

public class SystemMessagesDataHodler extends DataHolder {
    public SystemMessagesDataHodler(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {
        View[] view = holder.getParams();
        TextView tvTitle = (TextView) view[0];
        TextView tvContent = (TextView) view[1];
        TextView tvTime = (TextView) view[2];
        final TextView isRead = (TextView) view[3];
        final SystemMessage systemMessage = (SystemMessage) obj;
        if (!TextUtils.isEmpty(systemMessage.title)) {
            tvTitle.setText(systemMessage.title);
        }
        if (!TextUtils.isEmpty(systemMessage.content)) {
            tvContent.setText(systemMessage.content);
        }
        if (!TextUtils.isEmpty(systemMessage.created_at)) {
            tvTime.setText(systemMessage.created_at);
        }

        // Only the exact string "0" counts as unread; a null or any other status hides the marker.
        if("0".equals(systemMessage.status)){
            isRead.setVisibility(View.VISIBLE);
        }else {
            isRead.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status is changed to "1" on the bound object itself, so later taps find the
                // message already read and post no further event.
                if ("0".equals(systemMessage.status)) {
                    systemMessage.status = "1";
                    isRead.setVisibility(View.GONE);
                    // 通知刷新个人信息 (only an unread message lowers the badge)
                    RefreshPersonalInfoEvent event = new RefreshPersonalInfoEvent();
                    event.readNum = 1;
                    EventBus.getDefault().post(event);
                }
            // The detail opens on every tap, read or not. After a first tap, the object passed
            // already has status "1".
            Intent intentQuestion = new Intent(context, GenericActivity.class);
            Action actionQuestion = new Action();
            actionQuestion.type = SystemMessageDetailFragment.class.getSimpleName();
            actionQuestion.put("systemMessage", systemMessage);
            intentQuestion.putExtra("android.intent.extra.ACTION", actionQuestion);
            intentQuestion.putExtra("android.intent.extra.TITLE_NAME", "消息详情");
            context.startActivity(intentQuestion);
            }
        });
    }

}
