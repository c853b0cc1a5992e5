/*
 * Collects an account string as one step of a chain of authentication screens, each hosted by
 * GenericActivity and given an Action. The field is prefilled from an AuthenticationProfile when
 * one is passed. A non-empty entry is confirmed in a dialog, and then StudentIDFragment opens with
 * the account added under BIND_ZFB. This screen stays open underneath until StudentIDFragment
 * posts FinishBindZFBEvent after a successful submit.
 */
package com.telvara.module.mine.authentication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.event.FinishBindZFBEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定支付宝
 */
public class BindZFBFragment extends BaseFragment {
    /**
     * Key under which the entered account travels in the Action; StudentIDFragment reads it back
     * through the same constant.
     */
    public final static String BIND_ZFB = "BindZFB";
    /**
     * Profile passed in when editing an existing authentication; when it is null the field starts
     * empty and no profile is forwarded.
     */
    private PersonalInfoBody.AuthenticationProfile authProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered for each created view and unregistered in onDestroyView. The two calls must
        // stay paired because EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
        Action action = (Action) getSerializable();
        authProfile = (PersonalInfoBody.AuthenticationProfile) action.get("AuthenticationProfile");
        View view = inflater.inflate(R.layout.fragment_bind_zfb_auth, null);
        final EditText etAccount = (EditText) view.findViewById(R.id.etAccount);
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.closeSoftInputFromWindow(getActivity(), etAccount);
                final String account = etAccount.getText().toString();
                // An empty field stops here with a toast, so neither the dialog nor the next
                // screen ever sees an empty account.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getActivity(), "请输入支付宝账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                show(account);
            }
        });
        if (authProfile != null) {
            etAccount.setText(authProfile.zhifubao_account);
        }
        return view;
    }

    private void show(final String account) {
        new AlertDialog.Builder(getActivity()).setMessage("更改支付方式需询问客服?")
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Action action = (Action) getSerializable();
                // The incoming Action object is retargeted and extended rather than replaced, so
                // entries already in it from earlier screens go along to StudentIDFragment.
                action.type = StudentIDFragment.class.getSimpleName();
                if (authProfile != null) {
                    action.put("AuthenticationProfile", authProfile);
                }
                action.put(BIND_ZFB, account);
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "认证学生证");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Runs on the main thread when the final step succeeds and closes this screen, so the user is
     * not returned to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishBindZFBEvent event) {
        finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
