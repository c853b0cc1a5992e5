/*
 * Hosts four tab fragments in one container and switches among them by showing one and hiding the
 * others. Without a saved access token it hands over to the login screen before any layout is set.
 * It stays registered with EventBus so that a LogoutEvent closes it. Fragments are tagged with
 * their tab index, so after the activity is recreated the existing ones are found by tag instead
 * of being added again.
 */
package com.telvara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavilio.util.PrefKey;
import com.quavilio.util.PrefUtil;
import com.telvara.manager.event.LogoutEvent;

import com.telvara.module.home.HomeFragment;
import com.telvara.module.invite.TaskFragment;
import com.telvara.module.mine.MineFragment;
import com.telvara.module.study.StudyFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：首页、学习、任务、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab view ids in tab order; a position in this array is also the index into fragments and the
     * fragment tag.
     */
    private static final int[] TABS = {R.id.tabHome, R.id.tabStudy, R.id.tabTask, R.id.tabMine};
    private final Fragment[] fragments = new Fragment[TABS.length];
    private TextView tvCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未登录时进入登录界面
        if (TextUtils.isEmpty(PrefUtil.getString(PrefKey.Account.ACCESS_TOKEN))) {
            startActivity(new Intent(this, LoginCenterActivity.class));
            finish();
            return;
        }
        // Registration happens only after the login check, since the early return above skips
        // everything below it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        tvCity = (TextView) findViewById(R.id.tvCity);
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setOnClickListener(this);
            // Tag i is String.valueOf(i), so the fragment for tab 2 is looked up under "2".
            fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
        }
        // All four are added in one transaction, so a missing first fragment is taken to mean that
        // none exist yet.
        if (fragments[0] == null) {
            fragments[0] = new HomeFragment();
            fragments[1] = new StudyFragment();
            fragments[2] = new TaskFragment();
            fragments[3] = new MineFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < TABS.length; i++) {
                transaction.add(R.id.mainWrap, fragments[i], String.valueOf(i));
            }
            // commitNow adds them at once, so select(0) below can show and hide them straight
            // away.
            transaction.commitNow();
        }
        // Always opens on the first tab, also after recreation.
        select(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 退出账号后关闭主界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            // Only a click on one of the four tab ids changes the selection.
            if (TABS[i] == v.getId()) {
                select(i);
            }
        }
    }

    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            // setSelected switches each tab view to its selected or normal state.
            findViewById(TABS[i]).setSelected(i == index);
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNow();
        // 城市只在学习标签显示
        tvCity.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }
}
