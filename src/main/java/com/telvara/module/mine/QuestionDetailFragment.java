/*
 * Loads one question on a background thread, using the id stored in the Action, and then shows its
 * title and content. Any br tags in the content are turned into line breaks before display.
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
import com.telvara.manager.entity.Question;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;

/**
 * 问题详情
 */
public class QuestionDetailFragment extends BaseLoadFragment {

    /**
     * result must be a Question or the cast throws. An empty title or content leaves the layout's
     * text in place.
     */
    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_detail, null);

        Question question = (Question)result;

        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
        if(!TextUtils.isEmpty(question.title)){
            tvTitle.setText(question.title);
        }

        if(!TextUtils.isEmpty(question.content)){
            String content = replace(question.content);
            tvContent.setText(content);
        }

        return view;
    }

    /**
     * 将换行标签替换为换行符
     */
    public String replace(String str){
        if(str == null)return null;

        // Matches br tags with optional whitespace and an optional slash, for example <br>, <br/>
        // and <br />, so "a<br />b" becomes "a\nb". The match is case-sensitive, so <BR> is kept.
        return str.replaceAll("<br\\s*/?>", "\n");
    }

    /**
     * Runs off the main thread. The Action must hold the question id as a string under "id".
     */
    @Override
    protected Serializable doBackgroundLoad(Serializable arguments) throws Exception {
        String id = ((Action)getSerializable()).getString("id");

        return NetManager.getQuestionDetail(id);
    }

    /**
     * When the load yields null, nothing is added to root.
     */
    @Override
    protected void onResultIsNull(LinearLayout root) {
    }
}
