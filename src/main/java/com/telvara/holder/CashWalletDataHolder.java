/*
 * Binds one withdrawal-ledger row with a title, a date and an amount built from the change type
 * followed by the amount and a currency unit. When a row has a withdraw_id, a status of "0" gives
 * it the in-progress styling, and a tap opens a bill-detail screen for that id. Other rows show
 * only the plain title and have their click handler removed.
 */
package com.telvara.holder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.IncomeExpenditure;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.BillDetailFragment;

/**
 * Description:提现流水
 */
public class CashWalletDataHolder extends DataHolder {
    public CashWalletDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {
        View[] view = holder.getParams();
        final TextView tvTitle= (TextView) view[0];
        TextView tvDate= (TextView) view[1];
        TextView tvMoney= (TextView) view[2];
        final IncomeExpenditure income= (IncomeExpenditure) obj;
        tvDate.setText(income.created_at);
        // Each part is skipped when empty. A type of "+" with an amount of "50" reads "+50"
        // followed by the unit, and a row with neither part shows empty text.
        StringBuffer money=new StringBuffer();
        if (!TextUtils.isEmpty(income.change_type)){
           money.append(income.change_type);
        }
        if (!TextUtils.isEmpty(income.change_amount)){
            money.append(income.change_amount);
            money.append("元");
        }
        tvMoney.setText(money);
        // The default colour is set on every bind because the pending branch below changes it and
        // the row view may be reused.
        tvMoney.setTextColor(context.getResources().getColor(R.color.text_color_h));

        if (!TextUtils.isEmpty(income.withdraw_id)){
            if ("0".equals(income.withdraw_status)){
                // The title is built as HTML so the appended marker can carry its own colour;
                // Html.fromHtml turns the markup into styled text.
                StringBuilder title=new StringBuilder(income.business_type_value);
                title.append("<font color = '#FA4535'>(进行中)</font>");
                tvTitle.setText(Html.fromHtml(title.toString()));
                tvMoney.setTextColor(context.getResources().getColor(R.color.text_color_e));
            }
            else {
                tvTitle.setText(income.business_type_value);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentEnroll = new Intent(context, GenericActivity.class);
                    Action actionEnroll = new Action();
                    actionEnroll.type = BillDetailFragment.class.getSimpleName();
                    actionEnroll.put("id", income.withdraw_id);
                    intentEnroll.putExtra("android.intent.extra.ACTION", actionEnroll);
                    intentEnroll.putExtra("android.intent.extra.TITLE_NAME", "账单详情");
                    context.startActivity(intentEnroll);
                }
            });
        }
        else {
            tvTitle.setText(income.business_type_value);
            // Clearing the listener stops a reused row from still opening the detail of a
            // withdrawal it showed earlier.
            holder.itemView.setOnClickListener(null);
        }
    }
}
