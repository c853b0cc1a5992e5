/*
 * Shows a system message taken from the Action under "systemMessage", reusing the question-detail
 * layout. Meanwhile the background load passes the message's id to NetManager.getIsRead. Title and
 * content come straight from the Action, so the loaded result does not change what is displayed.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.SystemMessage;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;

/**
 * 系统消息详情
 */
public class SystemMessageDetailFragment extends BaseLoadFragment {

    /**
     * Reads the message from the Action, not from result. Empty fields keep the layout's text, and
     * the content is shown as is, without the br replacement used for questions.
     */
    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_detail, null);

        SystemMessage systemMessage = (SystemMessage)((Action)getSerializable()).get("systemMessage");

        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
        if(!TextUtils.isEmpty(systemMessage.title)){
            tvTitle.setText(systemMessage.title);
        }

        if(!TextUtils.isEmpty(systemMessage.content)){
            tvContent.setText(systemMessage.content);
        }

        return view;
    }

    /**
     * Runs off the main thread. The Action must hold a SystemMessage under "systemMessage", or the
     * id lookup throws.
     */
    @Override
    protected Serializable doBackgroundLoad(Serializable arguments) throws Exception {
        SystemMessage systemMessage = (SystemMessage)((Action)getSerializable()).get("systemMessage");

        return NetManager.getIsRead(systemMessage.id);
    }

    /**
     * When the load yields null, nothing is added to root.
     */
    @Override
    protected void onResultIsNull(LinearLayout root) {
    }
}
