/*
 * Shows the user's own profile page: avatar, name, wallet balance, invitation count, organisation
 * rows, an unread-message badge and an authentication banner. setProfile draws all of these from
 * the personalInfo field. On creation the page is drawn from the copy cached in preferences. A
 * pull to refresh requests the profile; the parsed result is cached and broadcast as a
 * RefreshProfileEvent, which this same fragment receives and redraws from. Other screens send
 * edits back through EventBus events that patch personalInfo in place and update only the affected
 * views, and most taps open GenericActivity with an Action naming the fragment to host.
 */
package com.telvara.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.RefreshMineEvent;
import com.telvara.manager.event.RefreshMoneyEvent;
import com.telvara.manager.event.RefreshPersonalInfoEvent;
import com.telvara.manager.event.RefreshProfileEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.invite.MyInvitationListFragment;
import com.telvara.module.login.ChangePasswordFragment;
import com.telvara.module.mine.authentication.NameAuthFragment;
import com.telvara.util.AuthenticationDialog;
import com.telvara.util.BKPrefUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.animation.ValueAnimator;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for every tappable row and its own refresh listener, so
 * onClick and onRefresh are where all user input enters.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SimpleDraweeView ivIcon;
    private TextView tvName;
    private ImageView ivAuthenticationIcon;
    private TextView tvOrgSign;
    private TextView tvWallet;
    private TextView tvInvitationNum;
    private View llOrgInfo;
    private TextView tvMsgUnreadNum;
    private ImageView ivAuthentication;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The profile that every view and most click branches read. loadProfile results and
     * RefreshProfileEvent replace it whole; the other event handlers patch it field by field. The
     * tvClass, tvEnrollInfo and tvWithdrawCashMode branches dereference it without a null check.
     */
    private PersonalInfoBody personalInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens here and the matching unregister is in onDestroyView, so events
        // arrive only while this fragment's view exists.
        EventBus.getDefault().register(this);
        // Inflated without a parent, so layout parameters declared on the root of fragment_mine
        // are not applied.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        ivIcon = (SimpleDraweeView) view.findViewById(R.id.ivIcon);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivAuthenticationIcon = (ImageView) view.findViewById(R.id.ivAuthenticationIcon);
        tvOrgSign = (TextView) view.findViewById(R.id.tvOrgSign);
        view.findViewById(R.id.llPersonalInfo).setOnClickListener(this);
        view.findViewById(R.id.llWallet).setOnClickListener(this);
        tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        view.findViewById(R.id.llInvitation).setOnClickListener(this);
        tvInvitationNum = (TextView) view.findViewById(R.id.tvInvitationNum);
        llOrgInfo = view.findViewById(R.id.llOrgInfo);
        view.findViewById(R.id.tvEnrollInfo).setOnClickListener(this);
        view.findViewById(R.id.tvClass).setOnClickListener(this);
        ivAuthentication = (ImageView) view.findViewById(R.id.ivAuthentication);
        // Kept as a field as well as being clickable, because setProfile shows, hides and animates
        // this banner.
        ivAuthentication.setOnClickListener(this);
        view.findViewById(R.id.tvWithdrawCashMode).setOnClickListener(this);
        view.findViewById(R.id.tvSetting).setOnClickListener(this);
        view.findViewById(R.id.tvChangePassword).setOnClickListener(this);
        view.findViewById(R.id.tvQuestion).setOnClickListener(this);
        view.findViewById(R.id.tvService).setOnClickListener(this);
        view.findViewById(R.id.rlSystemMsg).setOnClickListener(this);
        tvMsgUnreadNum = (TextView) view.findViewById(R.id.tvMsgUnreadNum);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(getContext().getResources().getColor(R.color.swipe_refresh_color));
        swipeRefresh.setOnRefreshListener(this);

        // false means draw from the preferences cache without any network call; fresh data arrives
        // only after a pull to refresh.
        setProfile(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llInvitation: {
                // Each target screen is described by an Action whose type is the simple class name
                // of the fragment GenericActivity should host. It is passed under the ACTION
                // extra, with the screen title under TITLE_NAME.
                Intent intentInvitation = new Intent(getActivity(), GenericActivity.class);
                Action actionInvitation = new Action();
                actionInvitation.type = MyInvitationListFragment.class.getSimpleName();
                intentInvitation.putExtra("android.intent.extra.ACTION", actionInvitation);
                intentInvitation.putExtra("android.intent.extra.TITLE_NAME", "我的邀请");
                startActivity(intentInvitation);
            }
            break;
            case R.id.llPersonalInfo: {
                Intent intentPersonalInfo = new Intent(getActivity(), GenericActivity.class);
                Action actionPersonalInfo = new Action();
                actionPersonalInfo.type = PersonalInformationFragment.class.getSimpleName();
                // Hands over the current in-memory profile object, so the personal information
                // screen starts from whatever this page last drew.
                actionPersonalInfo.put("PersonalInfoBody", personalInfo);
                intentPersonalInfo.putExtra("android.intent.extra.ACTION", actionPersonalInfo);
                intentPersonalInfo.putExtra("android.intent.extra.TITLE_NAME", "个人资料");
                startActivity(intentPersonalInfo);
            }
            break;
            case R.id.llWallet: {
                Intent intentWallet = new Intent(getActivity(), GenericActivity.class);
                Action actionWallet = new Action();
                actionWallet.put("PersonalInfoBody", personalInfo);
                actionWallet.type = CashWalletFragment.class.getSimpleName();
                intentWallet.putExtra("android.intent.extra.ACTION", actionWallet);
                intentWallet.putExtra("android.intent.extra.TITLE_NAME", "现金钱包");
                startActivity(intentWallet);
            }
            break;
            case R.id.ivAuthentication: {
                Action actionAuth = new Action();
                actionAuth.type = NameAuthFragment.class.getSimpleName();
                Intent intentAuth = new Intent(getActivity(), GenericActivity.class);
                intentAuth.putExtra("android.intent.extra.TITLE_NAME", "认证");
                intentAuth.putExtra("android.intent.extra.ACTION", actionAuth);
                startActivity(intentAuth);
            }
            break;
            case R.id.tvClass: {
                Intent intentClass = new Intent(getActivity(), GenericActivity.class);
                Action actionClass = new Action();
                actionClass.type = GotoClassFragment.class.getSimpleName();
                // The organisation id is passed as its decimal string, e.g. org_id 42 becomes
                // "42".
                actionClass.put("OrgId", String.valueOf(personalInfo.base_profile.org_id));
                intentClass.putExtra("android.intent.extra.ACTION", actionClass);
                intentClass.putExtra("android.intent.extra.TITLE_NAME", "上课");
                startActivity(intentClass);
            }
            break;
            case R.id.tvEnrollInfo: {
                Intent intentEnroll = new Intent(getActivity(), EnrollActivity.class);
                // EnrollActivity is started directly and reads the id from a plain "orgId" extra
                // rather than from an Action.
                intentEnroll.putExtra("orgId", String.valueOf(personalInfo.base_profile.org_id));
                startActivity(intentEnroll);
            }
            break;
            case R.id.tvWithdrawCashMode: {
                // The branch depends on certification_status. Status 2 opens the withdrawal-mode
                // screen with zhifubao_account. Status 1 shows the under-review toast, and any
                // other non-zero value, such as 3, shows the failure toast. A missing
                // authentication_profile or status 0 falls through to the dialog.
                if (null != personalInfo.authentication_profile && personalInfo.authentication_profile.certification_status == 2) {
                    Intent intentCashMode = new Intent(getActivity(), GenericActivity.class);
                    Action actionCashMode = new Action();
                    actionCashMode.type = WithdrawCashModeFragment.class.getSimpleName();
                    actionCashMode.put("ZFBAccount", personalInfo.authentication_profile.zhifubao_account);
                    intentCashMode.putExtra("android.intent.extra.ACTION", actionCashMode);
                    intentCashMode.putExtra("android.intent.extra.TITLE_NAME", "提现方式");
                    startActivity(intentCashMode);
                } else if (null != personalInfo.authentication_profile && personalInfo.authentication_profile.certification_status != 0) {
                    if (personalInfo.authentication_profile.certification_status == 1) {
                        Toast.makeText(getActivity(), "正在审核中,请耐心等待哦", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "认证失败,请去个人资料修改", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AuthenticationDialog dialog = new AuthenticationDialog(getActivity(), "绑定提现方式需认证" );
                    dialog.show();
                }
            }
            break;
            case R.id.tvChangePassword: {
                Intent intentChangePassword = new Intent(getActivity(), GenericActivity.class);
                Action actionChangePassword = new Action();
                actionChangePassword.type = ChangePasswordFragment.class.getSimpleName();
                intentChangePassword.putExtra("android.intent.extra.ACTION", actionChangePassword);
                intentChangePassword.putExtra("android.intent.extra.TITLE_NAME", "修改密码");
                startActivity(intentChangePassword);
            }
            break;
            case R.id.tvService: {
                // Asks for confirmation first; only the positive button leaves this page.
                new AlertDialog.Builder(getActivity())
                        .setMessage("是否拨打客服电话?")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // ACTION_DIAL only opens the dialer with the number filled in, and
                                // the user still places the call, so no call permission is
                                // involved.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                                startActivity(intent);
                            }
                        }).show();
            }
            break;
            case R.id.tvQuestion: {
                Intent intentQuestion = new Intent(getActivity(), GenericActivity.class);
                Action actionQuestion = new Action();
                actionQuestion.type = CommonQuestionListFragment.class.getSimpleName();
                intentQuestion.putExtra("android.intent.extra.ACTION", actionQuestion);
                intentQuestion.putExtra("android.intent.extra.TITLE_NAME", "常见问题");
                startActivity(intentQuestion);
            }
            break;
            case R.id.rlSystemMsg: {
                Intent intentSystemMessage = new Intent(getActivity(), GenericActivity.class);
                Action actionSystemMessage = new Action();
                actionSystemMessage.type = SystemMessagesFragment.class.getSimpleName();
                intentSystemMessage.putExtra("android.intent.extra.ACTION", actionSystemMessage);
                intentSystemMessage.putExtra("android.intent.extra.TITLE_NAME", "系统消息");
                startActivity(intentSystemMessage);
            }
            break;
            case R.id.tvSetting: {
                Intent intentSetting = new Intent(getActivity(), GenericActivity.class);
                Action actionSetting = new Action();
                actionSetting.type = SettingFragment.class.getSimpleName();
                intentSetting.putExtra("android.intent.extra.ACTION", actionSetting);
                intentSetting.putExtra("android.intent.extra.TITLE_NAME", "设置");
                startActivity(intentSetting);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Posts with an empty parameter map. On status_code 0 it stores response.data in personalInfo
     * and preferences, then broadcasts it rather than drawing directly. onRefreshProfileEvent here
     * then redraws, and any other subscriber receives the same object. A null response or a
     * non-zero status leaves the field and the views as they were.
     */
    private void loadProfile() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        HttpManager.getInstance().doAsynPost("http://api.app.example/user/profile", params, null, new HttpCallback() {

            @Override
            public void onFailure(Exception e) {
                // Both callbacks stop the spinner first. The isRefreshing check makes this a no-op
                // when the spinner is already off.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String result) throws Exception {
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type
                // Response<PersonalInfoBody>, which erasure would otherwise drop, so Gson builds
                // data as a PersonalInfoBody.
                Type type = new TypeToken<Response<PersonalInfoBody>>() {
                }.getType();
                Response<PersonalInfoBody> response = gson.fromJson(result, type);

                if (null != response && response.status_code == 0) {
                    personalInfo = response.data;
                    BKPrefUtil.putPersonalInfo(personalInfo);

                    RefreshProfileEvent event = new RefreshProfileEvent();
                    event.personalInfo = personalInfo;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * false reloads personalInfo from preferences before drawing; true draws the object a caller
     * has already placed in the field. Each part is drawn only when its sub-profile allows it: the
     * base section needs base_profile, and the banner logic treats a missing
     * authentication_profile like status 0.
     */
    private void setProfile(boolean isRequest){
        if (!isRequest) {
            personalInfo = BKPrefUtil.getPersonalInfo();
        }

        PersonalInfoBody.BaseProfile baseProfile = personalInfo.base_profile;

        if (null != baseProfile) {
            Tools.setImage(ivIcon, baseProfile.avatar);
            tvName.setText(baseProfile.name);
            tvWallet.setText(baseProfile.account_balance);
            tvInvitationNum.setText(baseProfile.invitation_count);

            // The organisation rows are only ever made visible here. When org_id is zero or
            // negative they keep the visibility the layout or an earlier call gave them.
            if (baseProfile.org_id > 0) {
                tvOrgSign.setVisibility(View.VISIBLE);
                llOrgInfo.setVisibility(View.VISIBLE);
            }

            if (baseProfile.unread_message_count > 0) {
                tvMsgUnreadNum.setVisibility(View.VISIBLE);
                // The badge caps at two digits: 150 unread shows "99+", 7 shows "7", and zero or
                // fewer hides the badge.
                if (baseProfile.unread_message_count > 99) {
                    tvMsgUnreadNum.setText("99+");
                } else {
                    tvMsgUnreadNum.setText(String.valueOf(baseProfile.unread_message_count));
                }
            } else {
                tvMsgUnreadNum.setVisibility(View.GONE);
            }
        }

        PersonalInfoBody.AuthenticationProfile authenticationProfile = personalInfo.authentication_profile;
        // Status 0 or no authentication profile shows the animated banner and hides the verified
        // icon. Status 2 hides the banner and shows the icon. Any other non-zero status, such as 1
        // while under review, hides both.
        if (null != authenticationProfile && authenticationProfile.certification_status != 0) {
            ivAuthentication.setVisibility(View.GONE);
            if (null != authenticationProfile && authenticationProfile.certification_status == 2) {
                ivAuthenticationIcon.setVisibility(View.VISIBLE);
            } else {
                ivAuthenticationIcon.setVisibility(View.GONE);
            }
        } else {
            ivAuthentication.setVisibility(View.VISIBLE);
            ivAuthenticationIcon.setVisibility(View.GONE);
            // Grow the authentication banner from zero to its measured height
            ivAuthentication.measure(0, 0);
            final int h = ivAuthentication.getMeasuredHeight();
            // The cast requires ivAuthentication's parent to be a LinearLayout. The same params
            // object is mutated on every frame.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivAuthentication.getLayoutParams();
            // The animation runs each time this branch is reached, including every redraw while
            // the user is unauthenticated. With h = 120 and 400 ms linear timing, the height is
            // about 60 at 200 ms.
            ValueAnimator animator = ValueAnimator.ofInt(0, h);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.height = (Integer) animation.getAnimatedValue();
                    // Changing params.height has no visible effect until a new layout pass, which
                    // requestLayout schedules on each frame.
                    ivAuthentication.requestLayout();
                }
            });
            animator.setDuration(400);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is already showing when this runs; loadProfile's callbacks turn it off.
        loadProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPersonalInfoEvent(RefreshPersonalInfoEvent event) {
        if (!TextUtils.isEmpty(event.avatar)) {
            personalInfo.base_profile.avatar = event.avatar;
            Tools.setImage(ivIcon, event.avatar);

            BKPrefUtil.setString("avatar", event.avatar);
        }

        if (!TextUtils.isEmpty(event.name)) {
            personalInfo.base_profile.name = event.name;
            tvName.setText(event.name);

            BKPrefUtil.setString("name", event.name);
        }

        if (!TextUtils.isEmpty(event.sex)) {
            personalInfo.base_profile.sex = event.sex;
            BKPrefUtil.setString("sex", event.sex);
        }

        // readNum == 1 means one message was read: the count drops by exactly one per event and
        // the badge uses the same rule as setProfile. For example, 100 becomes 99 and shows "99",
        // and 1 becomes 0 and hides the badge.
        if (event.readNum == 1) {
            PersonalInfoBody.BaseProfile baseProfile = personalInfo.base_profile;
            baseProfile.unread_message_count--;
            if (baseProfile.unread_message_count > 0) {
                tvMsgUnreadNum.setVisibility(View.VISIBLE);
                if (baseProfile.unread_message_count > 99) {
                    tvMsgUnreadNum.setText("99+");
                } else {
                    tvMsgUnreadNum.setText(String.valueOf(baseProfile.unread_message_count));
                }
            } else {
                tvMsgUnreadNum.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshMineEvent event) {
        // Applies the submitted authentication (now under review) to the in-memory profile, then
        // redraws it without rereading preferences.
        if (null == personalInfo.authentication_profile) {
            // Creates an empty authentication profile when none exists, so the field assignments
            // below have an object to write into.
            personalInfo.authentication_profile = personalInfo.getAuthProfileInstance();
        }
        PersonalInfoBody.AuthenticationProfile authProfile = personalInfo.authentication_profile;
        authProfile.real_name = event.real_name;
        authProfile.birthday = event.birthday;
        authProfile.school = event.school;
        authProfile.major = event.major;
        authProfile.zhifubao_account = event.zhifubao_account;
        authProfile.certification_picture = event.certification_picture;
        authProfile.certification_status = 1;
        setProfile(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMoneyEvent(RefreshMoneyEvent event) {
        if (null != personalInfo && null != personalInfo.base_profile) {
            PersonalInfoBody.BaseProfile baseProfile = personalInfo.base_profile;
            baseProfile.account_balance = event.account_balance;
            // For a withdrawal, remaining_cashback_amount keeps its previous value; every other
            // money event overwrites it.
            if (!event.isWithdraw) {
                baseProfile.remaining_cashback_amount = event.remaining_cashback_amount;
            }
            if (null != tvWallet) {
                tvWallet.setText(baseProfile.account_balance);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshProfileEvent(RefreshProfileEvent event) {
        personalInfo = event.personalInfo;
        setProfile(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so each view lifetime registers once.
        // EventBus throws if an already registered subscriber registers again.
        EventBus.getDefault().unregister(this);
    }
}
