/*
 * Binds the study page header: the total cash-back amount with a currency unit, the number of
 * people with a count unit, and a rule icon. The icon opens ScholarshipPlanActivity with the rule
 * page url passed as the "url" extra.
 */
package com.telvara.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.manager.entity.Study;
import com.telvara.module.ScholarshipPlanActivity;

public class StudyHeaderDataHolder extends DataHolder {
    public StudyHeaderDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {

        View[] view = holder.getParams();
        final Study study= (Study) obj;
        ImageView ivDetail= (ImageView) view[0];
        TextView tvAllMoney=(TextView)view[1];
        TextView tvNum= (TextView) view[2];
        // Each text is set only when its value is non-empty, so a missing amount leaves the view's
        // current text instead of showing the unit alone.
        if(!TextUtils.isEmpty(study.cash_back_amount)){
            tvAllMoney.setText(study.cash_back_amount+"元");
        }
        if(!TextUtils.isEmpty(study.cash_back_count)){
            tvNum.setText(study.cash_back_count+"人");
        }
        //规则点击
        ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentWallet = new Intent(context, ScholarshipPlanActivity.class);
                intentWallet.putExtra("url", study.rule_page_url);
                context.startActivity(intentWallet);
            }
        });
    }
}
