/*
 * Binds one enrollment record. Name, phone, course, tuition amount and payment time each get a
 * fixed label prefix, and a status badge takes its text, background and colour from the status
 * code. The view array is read by position, so the holder's params must list the six TextViews in
 * this order.
 */
package com.telvara.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.manager.entity.EnrollList;

public class EnrollListDataHolder extends DataHolder {
    public EnrollListDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(Context context, GenericViewHolder holder, int position, Object obj) {
        View[] view = holder.getParams();
        TextView tvName= (TextView) view[0];
        TextView tvStatue= (TextView) view[1];
        TextView tvPhone= (TextView) view[2];
        TextView tvCourse= (TextView) view[3];
        TextView tvMoney= (TextView) view[4];
        TextView tvDate= (TextView) view[5];
        // The first row uses its bottom padding as its top padding, and later rows get zero top
        // padding. With a bottom padding of 12, the first row gets 12 on top and every other row
        // gets 0.
        if (position==0){
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(),holder.itemView.getPaddingBottom(),
                    holder.itemView.getPaddingRight(),holder.itemView.getPaddingBottom());
        }
        else {
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(),0,
                    holder.itemView.getPaddingRight(),holder.itemView.getPaddingBottom());
        }
        EnrollList enrollList= (EnrollList) obj;
        tvName.setText("姓名: "+enrollList.name);
        tvPhone.setText("手机号: "+enrollList.mobile);
        tvCourse.setText("课程: "+enrollList.course_name);
        tvMoney.setText("金额: "+enrollList.tuition_amount);
        tvDate.setText("时间: "+enrollList.pay_tuition_time);
        // Codes "0", "2" and "99" share one background and colour and differ only in text, while
        // "1" uses the pass style. Any other code, including null, changes nothing, so the badge
        // keeps what it last showed.
        if ("0".equals(enrollList.status)){
            tvStatue.setText("审核中");
            tvStatue.setBackgroundResource(R.drawable.enroll_checking_bg_shape);
            tvStatue.setTextColor(context.getResources().getColor(R.color.text_color_e));
        }
        else if ("1".equals(enrollList.status)){
            tvStatue.setText("已审核");
            tvStatue.setBackgroundResource(R.drawable.enroll_pass_bg_shape);
            tvStatue.setTextColor(context.getResources().getColor(R.color.text_color_h));
        }
        else if ("2".equals(enrollList.status)){
            tvStatue.setText("未通过");
            tvStatue.setBackgroundResource(R.drawable.enroll_checking_bg_shape);
            tvStatue.setTextColor(context.getResources().getColor(R.color.text_color_e));
        }
        else if ("99".equals(enrollList.status)){
            tvStatue.setText("已退款");
            tvStatue.setBackgroundResource(R.drawable.enroll_checking_bg_shape);
            tvStatue.setTextColor(context.getResources().getColor(R.color.text_color_e));
        }
    }
}
