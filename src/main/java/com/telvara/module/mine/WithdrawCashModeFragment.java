/*
 * Shows the user's payout account, read from the screen's Action under "ZFBAccount", and lets the
 * user reach customer service to change the withdrawal method. Tapping the mode row opens a yes/no
 * dialog, and only the positive choice opens the dialer with the service number filled in.
 */
package com.telvara.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.module.BaseFragment;

/**
 * 提现方式
 */
public class WithdrawCashModeFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Action action = (Action) getSerializable();
        String zfbAccount = action.getString("ZFBAccount");

        View rootView = inflater.inflate(R.layout.fragment_withdraw_cash_mode, null);
        TextView tvAccount = rootView.findViewById(R.id.tvAccount);
        tvAccount.setText("账户: " + zfbAccount);

        View rlMode = rootView.findViewById(R.id.rlMode);
        // No edit control is offered here; the row only leads to the service-call dialog.
        rlMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setMessage("是否拨打客服电话?")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // ACTION_DIAL only prefills the dialer, so no call permission is needed
                        // and the user still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000555010"));
                        startActivity(intent);
                    }
                }).show();
            }
        });

        return rootView;
    }
}
