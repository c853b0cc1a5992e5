/*
 * Binds one common-question row, showing the question title and making that title open a detail
 * screen for the question. The detail opens in GenericActivity with an Action whose type names
 * QuestionDetailFragment, with the question id under "id" and a title extra.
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
import com.telvara.manager.entity.Question;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.QuestionDetailFragment;

/**
 * Description:常见问题
 */
public class CommonQuestionContentDataHolder extends DataHolder {
    public CommonQuestionContentDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {
        View[] view = holder.getParams();
        TextView tvContent= (TextView) view[0];
        final Question question=(Question) obj;
       // An empty or null title leaves the TextView's text unchanged.
       if (!TextUtils.isEmpty(question.title)){
            tvContent.setText(question.title);
       }
        /***跳转**/
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only taps on the title text view open the detail, because the listener is set on
                // that view and not on the whole row.
                Intent intentQuestion = new Intent(context, GenericActivity.class);
                Action actionQuestion = new Action();
                actionQuestion.type = QuestionDetailFragment.class.getSimpleName();
                actionQuestion.put("id", question.id);
                intentQuestion.putExtra("android.intent.extra.ACTION", actionQuestion);
                intentQuestion.putExtra("android.intent.extra.TITLE_NAME", "问题详情");
                context.startActivity(intentQuestion);
            }
        });

    }
}
