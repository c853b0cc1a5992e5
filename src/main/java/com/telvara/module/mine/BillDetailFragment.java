/*
 * Shows one withdrawal record. BaseLoadFragment takes the value returned by doBackgroundLoad,
 * fetched by the "id" in the fragment's Action, and passes it as result to onCreateViewCompletely.
 * That method fills in dates, a status text, a signed amount and the payee's account, name and
 * phone. The status string picks the layout: "1" and "2" reveal the second line and third row, and
 * any other value leaves them as the layout defines.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.WithdrawDetail;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;

public class BillDetailFragment extends BaseLoadFragment{

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The back button lives in the hosting activity's layout, so it is looked up through
        // getActivity() and given the close icon for this screen.
        ImageButton ibLeft = (ImageButton) getActivity().findViewById(R.id.btnBack);
        ibLeft.setImageResource(R.drawable.btn_close);
    }

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_bill_detail, null);

        WithdrawDetail withdrawDetail = (WithdrawDetail) result;

        TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        TextView tvStatue = (TextView) view.findViewById(R.id.tvStatue);

        View lineTwo = view.findViewById(R.id.lineTwo);
        View rlThree = view.findViewById(R.id.rlThree);

        TextView tvDateOne = (TextView) view.findViewById(R.id.tvDateOne);
        TextView tvDesThree = (TextView) view.findViewById(R.id.tvDesThree);
        TextView tvDateThree = (TextView) view.findViewById(R.id.tvDateThree);

        // Null or empty dates are skipped, leaving whatever text the layout already has.
        if(!TextUtils.isEmpty(withdrawDetail.created_at)){
            tvDateOne.setText(withdrawDetail.created_at);
        }

        if(!TextUtils.isEmpty(withdrawDetail.updated_at)){
            tvDateThree.setText(withdrawDetail.updated_at);
        }

        // Example with withdraw_amount 50: status "1" shows "-50" with the success texts, status
        // "2" shows "+50" with the failure texts, and any other status shows "-50".
        if("1".equals(withdrawDetail.status)){
            //成功
            lineTwo.setVisibility(View.VISIBLE);
            rlThree.setVisibility(View.VISIBLE);
            tvDesThree.setText("交易成功");
            tvStatue.setText("已完成");
            tvMoney.setText("-" + withdrawDetail.withdraw_amount);
        } else if("2".equals(withdrawDetail.status)){
            //失败
            lineTwo.setVisibility(View.VISIBLE);
            rlThree.setVisibility(View.VISIBLE);
            tvDesThree.setText("交易失败");
            tvStatue.setText("未成功");
            tvMoney.setText("+" + withdrawDetail.withdraw_amount);
        } else {
            //进行中
            tvStatue.setText("进行中");
            tvMoney.setText("-" + withdrawDetail.withdraw_amount);
        }

        TextView tvAccount = (TextView) view.findViewById(R.id.tvAccount);
        TextView tvPayee = (TextView) view.findViewById(R.id.tvPayee);
        TextView tvPhone = (TextView) view.findViewById(R.id.tvPhone);

        // Each payee field is written only when present, and the account gets a label prefix.
        if(!TextUtils.isEmpty(withdrawDetail.zhifubao_account)){
            tvAccount.setText("支付宝 " + withdrawDetail.zhifubao_account);
        }

        if(!TextUtils.isEmpty(withdrawDetail.name)){
            tvPayee.setText(withdrawDetail.name);
        }

        if(!TextUtils.isEmpty(withdrawDetail.mobile)){
            tvPhone.setText(withdrawDetail.mobile);
        }

       return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable arg) throws Exception{
        // getSerializable() supplies the Action this screen was opened with; its "id" selects
        // which record NetManager fetches.
        Action action = (Action) getSerializable();

        String id = action.getString("id");

        return NetManager.getWithdrawDetail(id);
    }

    @Override
    protected void onResultIsNull(LinearLayout ll){

    }
}
