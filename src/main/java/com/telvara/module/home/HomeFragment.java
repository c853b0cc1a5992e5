/*
 * Builds the home screen from a HomeBody. doBackgroundLoad fetches it and attaches the cached
 * personal info. onCreateViewCompletely then inflates the layout and fills the header, the wallet
 * texts, the check-in button and the news ticker. The news list is cut into pages of two that a
 * Handler advances every four seconds, and AutoVerticalScrollView calls onPageSelected to bind
 * each page. homeBody is the shared state: pull-to-refresh and the EventBus handlers update it,
 * then redraw the wallet and check-in button. onDestroyView ends both the EventBus registration
 * and the ticker.
 */
package com.telvara.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.HomeBody;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.RefreshMineEvent;
import com.telvara.manager.event.RefreshMoneyEvent;
import com.telvara.manager.event.RefreshProfileEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.telvara.module.ScholarshipPlanActivity;
import com.telvara.util.AuthenticationDialog;
import com.telvara.util.BKPrefUtil;
import com.telvara.widgets.AutoVerticalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseLoadFragment implements
        AutoVerticalScrollView.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Ticker pages built by initDynamic; each inner list holds one or two items.
     */
    private List<List<HomeBody.New>> mNews;
    private AnimatorHandler handler;
    private Runnable runnableRef;
    /**
     * Index of the next page the ticker shows; taken modulo the page count when used.
     */
    private int time = 1;
    private HomeBody homeBody;
    private TextView tvWallet;
    private TextView tvCashBackAccount;
    private TextView tvSign;
    private SwipeRefreshLayout swipeRefresh;
    private AutoVerticalScrollView avSv;

    /**
     * Receives the result of doBackgroundLoad, which is only non-null when personalInfo and
     * base_profile exist, so both are read here without checks. The EventBus registration made
     * here is undone in onDestroyView, so the two must stay paired.
     */
    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        this.homeBody = (HomeBody) result;
        final PersonalInfoBody personalInfo = homeBody.personalInfo;
        final PersonalInfoBody.BaseProfile baseProfile = personalInfo.base_profile;
        View view = inflater.inflate(R.layout.fragment_home, null);
        RelativeLayout rlTopBg = (RelativeLayout) view.findViewById(R.id.rlTopBg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlTopBg.getLayoutParams();
        // Height is nine sixteenths of the first value from Tools.getScreenSize(); for 1080 that
        // is 9720 / 16 = 607 after integer division.
        layoutParams.height = (Tools.getScreenSize()[0] * 9) / 16;
        rlTopBg.setLayoutParams(layoutParams);
        tvSign = (TextView) view.findViewById(R.id.tvSign);
        // tvSign has to be assigned before initSign, which sets its text and listener.
        initSign(personalInfo);
        View btnDetail = view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScholarshipPlanActivity.class);
                intent.putExtra("url", homeBody.rule_page_url);
                startActivity(intent);
            }
        });
        tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        tvCashBackAccount = (TextView) view.findViewById(R.id.tvCashBackAccount);
        // initWallet writes into tvWallet and tvCashBackAccount, so both lookups must come first.
        initWallet(baseProfile);
        View btnService = view.findViewById(R.id.btnService);
        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MQConversationActivity.class);
                startActivity(intent);
            }
        });
        initDynamic(view, homeBody);
        initSwipeRefresh(view);
        return view;
    }

    /**
     * Renders the balance and cash-back lines as styled text. The prefix "现金钱包 " is five
     * characters, so the size span from index 4 covers the space plus the balance; "12.50" gives a
     * span over 4 to 10. The second size span covers only the final appended character. In the
     * cash-back line the three-character prefix puts the amount at index 3.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended afterwards outside each span.
     */
    private void initWallet(PersonalInfoBody.BaseProfile baseProfile) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("现金钱包 ");
        stringBuilder.append(baseProfile.account_balance);
        stringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.home_wallet_num_size)), 4, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(" 元");
        stringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.home_wallet_yuan_size)), stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWallet.setText(stringBuilder);
        SpannableStringBuilder stringBuilderCash = new SpannableStringBuilder("您还有");
        stringBuilderCash.append(baseProfile.remaining_cashback_amount);
        stringBuilderCash.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_cash_back_num_color)), 3, stringBuilderCash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderCash.append("元奖励等待领取");
        tvCashBackAccount.setText(stringBuilderCash);
    }

    /**
     * Chooses the check-in button's text and click action. Only a paying user (is_pay_course 1)
     * whose certification_status is 2 gets the real check-in. That user opens
     * InputVerificationCodeActivity when check_in_once_amount is positive; otherwise a toast says
     * all rewards are claimed. The event handlers call this again, and each call replaces the
     * earlier listener.
     */
    private void initSign(PersonalInfoBody personalInfo) {
        final PersonalInfoBody.BaseProfile baseProfile = personalInfo.base_profile;
        final PersonalInfoBody.AuthenticationProfile authProfile = personalInfo.authentication_profile;
        if (baseProfile.is_pay_course == 1 && authProfile != null && authProfile.certification_status == 2) {
            if (homeBody.check_in_once_amount > 0) {
                tvSign.setText("打卡\n+" + homeBody.check_in_once_amount + "元");
                tvSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), InputVerificationCodeActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                tvSign.setText("打卡");
                tvSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), "您的上课打卡奖励已全部领取完毕", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // Everyone else gets a button that only explains itself. Organisation accounts (org_id
            // > 0) are refused. A certified user without a paid course is told to enrol first, and
            // status 1 reports a review in progress. Any other status, or no authentication
            // profile, opens AuthenticationDialog.
            tvSign.setText("打卡");
            tvSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener holds baseProfile and authProfile as they were when initSign
                    // ran. If onRefreshEvent mutates an existing authProfile, the new status shows
                    // here. A profile it creates where none existed only reaches the listener
                    // after initSign runs again.
                    if (baseProfile.org_id > 0) {
                        Toast.makeText(getActivity(), "该功能对机构账户不适用", Toast.LENGTH_SHORT).show();
                    } else {
                        if (authProfile != null) {
                            if (authProfile.certification_status == 2) {
                                Toast.makeText(getActivity(), "您还未获得签到奖励资格,先去机构报名学习吧", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (authProfile.certification_status == 1) {
                                Toast.makeText(getActivity(), "正在审核中,请耐心等待哦", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        AuthenticationDialog dialog = new AuthenticationDialog(getActivity());
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Splits homeBody.news into pages of two. A new page starts at each even index and is added
     * once it has two items or the last item is reached; five items give [0,1], [2,3], [4]. Page 0
     * shows at once. Rotation is scheduled only for more than one page, first firing after 4000
     * ms. With no news the section is hidden and handler stays null.
     */
    private void initDynamic(View view, HomeBody homeBody) {
        View rlRenRenDynamic = view.findViewById(R.id.rlRenRenDynamic);
        avSv = (AutoVerticalScrollView) view.findViewById(R.id.avSv);
        //2条新闻一页
        if (homeBody.news != null && !homeBody.news.isEmpty()) {
            mNews = new ArrayList<List<HomeBody.New>>();
            int size = homeBody.news.size();
            List<HomeBody.New> tmpNews = null;
            for (int i = 0; i < size; i++) {
                HomeBody.New tmpNew = homeBody.news.get(i);
                if (i % 2 == 0) {
                    tmpNews = new ArrayList<HomeBody.New>();
                }
                tmpNews.add(tmpNew);
                if (tmpNews.size() == 2 || i == size - 1) {
                    mNews.add(tmpNews);
                }
            }
            avSv.addOnPageChangeListener(this);
            avSv.setText(mNews.get(0), true);
            if (mNews.size() > 1) {
                // Restarts at 1 because page 0 is already on screen, so the first tick shows page
                // 1.
                time = 1;
                runnableRef = new AnimatorThread();
                handler = new AnimatorHandler();
                handler.postDelayed(runnableRef, 4000);
            }
        } else {
            rlRenRenDynamic.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches home data through NetManager, whose exceptions propagate to the caller, then
     * attaches the personal info cached by BKPrefUtil. A failure reading that cache is only
     * printed. A result without personalInfo or base_profile is turned into null, because
     * onCreateViewCompletely reads both without checks.
     */
    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        HomeBody homeBody = NetManager.getHome();
        try {
            homeBody.personalInfo = BKPrefUtil.getPersonalInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (homeBody.personalInfo == null || homeBody.personalInfo.base_profile == null) {
            homeBody = null;
        }
        return homeBody;
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {
    }

    /**
     * Binds one page, a list of one or two items from mNews, to the given view. Each title gets a
     * listener that opens GenericActivity with a GenericWebFragment action carrying its
     * news_detail_url; an empty URL gets a null listener. On a one-item page the second title is
     * blanked. Every call resets text and listeners, so nothing from an earlier call on the same
     * view remains.
     */
    @Override
    public void onPageSelected(View view, Object param, int type) {
        final List<HomeBody.New> news = (List<HomeBody.New>) param;
        final int size = news.size();
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvTitleTwo = (TextView) view.findViewById(R.id.tvTitleTwo);
        final HomeBody.New newOne = news.get(0);
        tvTitle.setText(newOne.title);
        if (size == 2) {
            final HomeBody.New newTwo = news.get(1);
            tvTitleTwo.setText(newTwo.title);
            if (!TextUtils.isEmpty(newTwo.news_detail_url)) {
                tvTitleTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GenericActivity.class);
                        intent.putExtra("android.intent.extra.TITLE_NAME", newTwo.title);
                        Action action = new Action();
                        action.type = GenericWebFragment.class.getSimpleName();
                        action.put("url", newTwo.news_detail_url);
                        intent.putExtra("android.intent.extra.ACTION", action);
                        startActivity(intent);
                    }
                });
            } else {
                tvTitleTwo.setOnClickListener(null);
            }
        } else {
            tvTitleTwo.setText("");
            tvTitleTwo.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(newOne.news_detail_url)) {
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("android.intent.extra.TITLE_NAME", newOne.title);
                    Action action = new Action();
                    action.type = GenericWebFragment.class.getSimpleName();
                    action.put("url", newOne.news_detail_url);
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                }
            });
        } else {
            tvTitle.setOnClickListener(null);
        }
    }

    /**
     * Drives the rotation. Each run sends message 0 and reschedules itself 4000 ms later, so ticks
     * repeat until stopAnim nulls handler, after which run does nothing.
     */
    private class AnimatorThread implements Runnable {

        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(0);
                handler.postDelayed(this, 4000);
            }
        }
    }

    /**
     * Built with the no-argument constructor in initDynamic, so it uses the looper of the thread
     * that created the view. Each message scrolls avSv one step and loads page time %
     * mNews.size(). With three pages, time 1, 2, 3 shows pages 1, 2, 0.
     */
    private class AnimatorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mNews != null && mNews.size() > 1) {
                avSv.next();
                avSv.setText(mNews.get(time % mNews.size()), false);
            }
            time++;
        }
    }

    private void initSwipeRefresh(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(getContext().getResources().getColor(R.color.swipe_refresh_color));
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Pull-to-refresh posts to the profile endpoint. Both callbacks check isAdded() before
     * touching the spinner or the activity, since the answer may arrive after the fragment has
     * left it. On status_code 0 the profile is stored through BKPrefUtil and posted as
     * RefreshProfileEvent, which this fragment's onRefreshProfileEvent receives and redraws. Any
     * other code, or a null parse, only stops the spinner.
     */
    @Override
    public void onRefresh() {
        HttpManager.getInstance().doAsynPost("https://api.studyapp.example/user/profile", null, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                if (swipeRefresh != null && isAdded()) {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String result) throws Exception {
                if (swipeRefresh != null && isAdded()) {
                    swipeRefresh.setRefreshing(false);
                    Gson gson = new Gson();
                    Response<PersonalInfoBody> response = gson.fromJson(result, new TypeToken<Response<PersonalInfoBody>>() {
                    }.getType());
                    if (response != null) {
                        if (response.status_code == 0) {
                            PersonalInfoBody personalInfoBody = response.data;
                            BKPrefUtil.putPersonalInfo(personalInfoBody);
                            RefreshProfileEvent event = new RefreshProfileEvent();
                            event.personalInfo = personalInfoBody;
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the pending runnable and nulls handler and runnableRef, which also makes
     * AnimatorThread.run stop rescheduling. Does nothing if no rotation was started.
     */
    public void stopAnim() {
        if (handler != null && runnableRef != null) {
            handler.removeCallbacks(runnableRef);
            handler = null;
            runnableRef = null;
        }
    }


    /**
     * Applies a balance change on the main thread. account_balance is always copied. The cash-back
     * and per-check-in amounts change only when isWithdraw is false, so a withdrawal keeps them.
     * Redrawing afterwards means a check-in amount that reaches 0 turns the button into the
     * all-claimed toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMoneyEvent(RefreshMoneyEvent event) {
        if (homeBody != null && homeBody.personalInfo != null && homeBody.personalInfo.base_profile != null) {
            PersonalInfoBody.BaseProfile baseProfile = homeBody.personalInfo.base_profile;
            //账户余额
            baseProfile.account_balance = event.account_balance;
            if (!event.isWithdraw) {
                //可领取现金奖励金额
                baseProfile.remaining_cashback_amount = event.remaining_cashback_amount;
                //每次打卡的钱数
                homeBody.check_in_once_amount = event.check_in_once_amount;
            }
            initWallet(baseProfile);
            initSign(homeBody.personalInfo);
        }
    }

    /**
     * Records the details submitted for authentication, creating the profile through
     * getAuthProfileInstance if absent, and sets status 1 (in review). Nothing is redrawn here;
     * the check-in button sees the status through the listener initSign set, as noted there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshMineEvent event) {
        if (homeBody != null && homeBody.personalInfo != null) {
            PersonalInfoBody.AuthenticationProfile authProfile = homeBody.personalInfo.authentication_profile;
            if (authProfile == null) {
                authProfile = homeBody.personalInfo.authentication_profile = homeBody.personalInfo.getAuthProfileInstance();
            }
            authProfile.real_name = event.real_name;
            authProfile.birthday = event.birthday;
            authProfile.school = event.school;
            authProfile.major = event.major;
            authProfile.zhifubao_account = event.zhifubao_account;
            authProfile.certification_picture = event.certification_picture;
            // 1:处理中 2：已认证
            authProfile.certification_status = 1;
        }
    }

    /**
     * Replaces the cached personal info with the event's, such as the one onRefresh posts, then
     * redraws wallet and check-in button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshProfileEvent(RefreshProfileEvent event) {
        homeBody.personalInfo = event.personalInfo;
        initWallet(event.personalInfo.base_profile);
        initSign(event.personalInfo);
    }

    /**
     * Stopping the rotation here keeps ticks from reaching avSv after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        stopAnim();
    }
}
