/*
 * Shows the user's profile from the PersonalInfoBody passed in through the Action, in two parts:
 * basic data (avatar, nickname, sex, phone) and an authentication section whose layout depends on
 * certification_status. Every edit reaches the server through updateProfile, which sends only the
 * non-empty fields and posts a RefreshPersonalInfoEvent when status_code is 0. A new avatar takes
 * the path ChoicePhotoDialog, then onPhoto, then uploadAvatar, then updateProfile. A nickname
 * arrives as a SaveNickNameEvent. The fragment registers on EventBus in onCreateView and
 * unregisters in onDestroyView, so both subscriber methods run only between those two calls.
 */
package com.telvara.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.ui.wheelview.AbstractWheelAdapter;
import com.quavilio.util.AsyncWeakTask;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.RefreshMineEvent;
import com.telvara.manager.event.RefreshPersonalInfoEvent;
import com.telvara.manager.event.SaveNickNameEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.authentication.NameAuthFragment;
import com.telvara.util.BitmapUtil;
import com.telvara.util.ChoicePhotoDialog;
import com.telvara.util.SelectorDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息
 */
public class PersonalInformationFragment extends BaseFragment implements ChoicePhotoDialog.OnPhotoListener {

    /**
     * Built on the first avatar tap and reused after that. Later taps and onDestroyView call
     * deleteLocalPhoto on it, and onActivityResult forwards results to it.
     */
    private ChoicePhotoDialog photoDialog;

    // -------基本信息------
    private PersonalInfoBody personalInfo;
    /**
     * These views are kept as fields because listeners, subscribers and the upload task update
     * them after onCreateView has returned.
     */
    private SimpleDraweeView ivHead;
    private TextView tvNickName;
    private TextView tvSex;

    // -------认证信息------
    public static final String AUTHENTICATION_PROFILE = "AuthenticationProfile";
    private TextView tvCheckStatus;// 认证是否通过
    private TextView tvCheckInfo;// 检查信息
    private View rlModifyCheckInfo;// 修改认证信息
    /**
     * These fields are filled by initCheckStatue and filled again by
     * onRefreshAuthenticationInfoEvent after a new authentication is submitted.
     */
    private TextView tvRealName;
    private TextView tvCollege;
    private TextView tvMajor;
    private TextView tvBirthday;
    private SimpleDraweeView ivIDPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView. When the view is recreated, onCreateView
        // runs again and registers again.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_personal_information, null);

        // The Action must hold a PersonalInfoBody under this key with a non-null base_profile.
        // Otherwise the dereferences below throw before any view is bound.
        personalInfo = (PersonalInfoBody)((Action)getSerializable()).get("PersonalInfoBody");
        PersonalInfoBody.BaseProfile baseProfile = personalInfo.base_profile;

        // -------基本信息------
        ivHead = (SimpleDraweeView)view.findViewById(R.id.ivHead);
        Tools.setImage(ivHead, baseProfile.avatar);
        ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap builds the dialog with this fragment as both host and photo
                // listener. Later taps first call deleteLocalPhoto on the existing dialog and then
                // show it again.
                if(photoDialog == null){
                    photoDialog = new ChoicePhotoDialog(getActivity(), PersonalInformationFragment.this);
                    photoDialog.setOnPhotoListener(PersonalInformationFragment.this);
                } else {
                    photoDialog.deleteLocalPhoto();
                }

                photoDialog.show();
            }
        });

        tvNickName = (TextView)view.findViewById(R.id.tvNickName);
        // An empty name leaves whatever text the layout already shows. The phone field below
        // clears the text instead.
        if(!TextUtils.isEmpty(baseProfile.name)){
            tvNickName.setText(baseProfile.name);
        }
        tvNickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // GenericActivity gets the target fragment's simple class name in Action.type and
                // a screen title extra. NameAuthFragment is opened the same way further down.
                Action action = new Action();
                action.type = NickNameEditFragment.class.getSimpleName();

                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "个人资料");
                intent.putExtra("android.intent.extra.ACTION", action);

                startActivity(intent);
            }
        });

        tvSex = (TextView)view.findViewById(R.id.tvSex);
        if(!TextUtils.isEmpty(baseProfile.sex)){
            tvSex.setText(baseProfile.sex);
        }
        tvSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        // The phone number is display-only and has no click listener.
        TextView tvPhone = (TextView)view.findViewById(R.id.tvPhone);
        if(!TextUtils.isEmpty(baseProfile.mobile)){
            tvPhone.setText(baseProfile.mobile);
        } else {
            tvPhone.setText("");
        }

        // -------认证信息------
        initCheckStatue(view);

        return view;
    }

    /**
     * Binds the authentication section. With no profile or status 0, only the banner that opens
     * NameAuthFragment is shown. Otherwise the details block is shown: status 1 also shows
     * tvCheckStatus, status 3 shows the not-passed text plus a modify row, and any other status
     * shows the not-changeable text. tvCheckStatus and rlModifyCheckInfo are reset to GONE first,
     * so calling this again on the same view starts from the hidden state.
     */
    private void initCheckStatue(View view) {
        // Declared final so that the modify-row listener can capture it and pass it on.
        final PersonalInfoBody.AuthenticationProfile authenticationProfile = personalInfo.authentication_profile;

        // 去认证
        View ivAuthenticationBg = view.findViewById(R.id.ivAuthenticationBg);
        ivAuthenticationBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Action action = new Action();
                action.type = NameAuthFragment.class.getSimpleName();

                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "认证");
                intent.putExtra("android.intent.extra.ACTION", action);

                startActivity(intent);
            }
        });

        View llAuthentication = view.findViewById(R.id.llAuthentication);

        tvRealName = (TextView)view.findViewById(R.id.tvRealName);
        tvCollege = (TextView)view.findViewById(R.id.tvCollege);
        tvMajor = (TextView)view.findViewById(R.id.tvMajor);
        tvBirthday = (TextView)view.findViewById(R.id.tvBirthday);
        ivIDPhoto = (SimpleDraweeView)view.findViewById(R.id.ivIDPhoto);
        tvCheckInfo = (TextView)view.findViewById(R.id.tvCheckInfo);

        tvCheckStatus = (TextView)view.findViewById(R.id.tvCheckStatus);
        tvCheckStatus.setVisibility(View.GONE);

        rlModifyCheckInfo = view.findViewById(R.id.rlModifyCheckInfo);
        rlModifyCheckInfo.setVisibility(View.GONE);

        // A profile with certification_status 0 is handled exactly like a missing profile: banner
        // visible, details hidden.
        if(authenticationProfile == null || authenticationProfile.certification_status == 0){
            ivAuthenticationBg.setVisibility(View.VISIBLE);
            llAuthentication.setVisibility(View.GONE);

            tvCheckInfo.setText("认证信息(认证信息不可更改)");
        } else {
            ivAuthenticationBg.setVisibility(View.GONE);
            llAuthentication.setVisibility(View.VISIBLE);

            if(authenticationProfile.certification_status == 1){
                tvCheckStatus.setVisibility(View.VISIBLE);
            } else if(authenticationProfile.certification_status == 3){
                tvCheckInfo.setText("认证信息(认证未通过)");
                rlModifyCheckInfo.setVisibility(View.VISIBLE);

                rlModifyCheckInfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Action action = new Action();
                        action.type = NameAuthFragment.class.getSimpleName();
                        // Unlike the banner click, this one passes the current profile to
                        // NameAuthFragment under AUTHENTICATION_PROFILE.
                        action.put(AUTHENTICATION_PROFILE, authenticationProfile);

                        Intent intent = new Intent(getActivity(), GenericActivity.class);
                        intent.putExtra("android.intent.extra.TITLE_NAME", "认证");
                        intent.putExtra("android.intent.extra.ACTION", action);

                        startActivity(intent);
                    }
                });
            } else {
                tvCheckInfo.setText("认证信息(认证信息不可更改)");
            }

            // The detail texts and the ID photo are filled for every non-zero status, whichever
            // branch above ran.
            tvRealName.setText(authenticationProfile.real_name);
            tvCollege.setText(authenticationProfile.school);
            tvMajor.setText(authenticationProfile.major);
            tvBirthday.setText(authenticationProfile.birthday);

            Tools.setImage(ivIDPhoto, authenticationProfile.certification_picture);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only after the avatar has been tapped at least once, because that
        // tap creates the dialog.
        if(photoDialog != null){
            photoDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 设置性别
    private void showSexDialog() {
        // The wheel has exactly two rows: index 0 is 男 and index 1 is 女. The click handler below
        // uses the same mapping.
        SelectorDialog dialog = new SelectorDialog(getActivity(), new AbstractWheelAdapter() {

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                // A recycled convertView is reused. wheel_text_item is inflated only when none is
                // given.
                if(convertView == null){
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_text_item, null);
                }

                TextView tvName = (TextView)convertView.findViewById(R.id.tvName);

                if(index == 0){
                    tvName.setText("男");
                } else {
                    tvName.setText("女");
                }

                return convertView;
            }

            @Override
            public int getItemsCount() {
                return 2;
            }
        });

        dialog.setOnClickListener(new SelectorDialog.OnClickListener() {

            @Override
            public void onClick(int position) {
                // The label changes before the request is sent, and sex is the only non-null
                // argument passed. For example, choosing position 1 shows 女 and sends sex=女.
                String sex = "男";

                if(position == 0){
                    tvSex.setText("男");
                } else {
                    sex = "女";
                    tvSex.setText("女");
                }

                updateProfile(null, null, sex);
            }
        });

        dialog.show();
    }

    // ----------------------------------更新资料----------------------------------
    private void updateProfile(final String avatar, final String name, final String sex) {
        // LinkedHashMap keeps the insertion order avatar, name, sex. Null or empty arguments are
        // left out, so each caller sends just the field it changed. For example,
        // updateProfile(null, "Tom", null) posts only name.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        if(!TextUtils.isEmpty(avatar)){
            params.put("avatar", avatar);
        }

        if(!TextUtils.isEmpty(name)){
            params.put("name", name);
        }

        if(!TextUtils.isEmpty(sex)){
            params.put("sex", sex);
        }

        HttpManager.getInstance().doAsynPost("https://api.app-one.example/user/update_profile", params, null, new HttpCallback() {

            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // The body is parsed into a Response. A non-zero status_code ends here with no
                // event and no toast.
                Response response = gson.fromJson(result, new TypeToken<Response>() {
                }.getType());

                if(response.status_code == 0){
                    // 通知更新个人资料
                    RefreshPersonalInfoEvent event = new RefreshPersonalInfoEvent();

                    if(!TextUtils.isEmpty(name)){
                        event.name = name;
                    }

                    if(!TextUtils.isEmpty(avatar)){
                        event.avatar = avatar;
                    }

                    if(!TextUtils.isEmpty(sex)){
                        event.sex = sex;
                    }

                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The failure toast leaves the screen as it is. A label or avatar preview that was
                // already changed stays shown.
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // ----------------------------------更换头像----------------------------------
    private void uploadAvatar(String filePath) {
        // Compresses first when isBitmapLargerThan returns a positive value. The URL that uploadFile
        // returns is passed on as the avatar; without one the saved avatar is shown again.
        new AsyncWeakTask<String, String, String>() {

            @Override
            protected String doInBackgroundImpl(String... params) throws Exception {
                // This runs off the main thread. The path is the one onPhoto received from the
                // dialog.
                String filePath = params[0];
                String url = "https://api.app-two.example/v1/file";
                File file = new File(filePath);

                if(BitmapUtil.isBitmapLargerThan(filePath) > 0){
                    file = BitmapUtil.getPhotoFileListForceCompress(filePath);
                }

                return HttpManager.getInstance().uploadFile(url, file);
            }

            @Override
            protected void onPostExecute(Object[] objs, String s) {
                super.onPostExecute(objs, s);
                // An empty or null URL goes through onException, so a missing URL and a thrown
                // error end the same way.
                if (TextUtils.isEmpty(s)) {
                    onException(objs, null);
                    return;
                }

                // Only avatar is sent. personalInfo.base_profile.avatar is not updated here, so
                // onException falls back to the avatar loaded with the screen.
                updateProfile(s, null, null);
            }

            @Override
            protected void onException(Object[] objs, Exception e) {
                super.onException(objs, e);
                Tools.setImage(ivHead, personalInfo.base_profile.avatar);
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }
        }.execute(filePath);
    }

    @Override
    public void onPhoto(String path) {
        Tools.setImage(ivHead, "file://" + path);

        uploadAvatar(path);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveNickNameEvent(SaveNickNameEvent event) {
        // The name is stored in personalInfo, shown, and then sent. It runs on the main thread
        // because of ThreadMode.MAIN, which makes touching the view here valid.
        personalInfo.base_profile.name = event.nickName;
        tvNickName.setText(event.nickName);

        updateProfile(null, event.nickName, null);
    }

    /**
     * Creates personalInfo.authentication_profile when there is none. Setting status 1 mirrors the
     * status-1 branch of initCheckStatue: tvCheckStatus is shown and the modify row is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshAuthenticationInfoEvent(RefreshMineEvent event) {
        PersonalInfoBody.AuthenticationProfile authProfile = personalInfo.authentication_profile;
        if (authProfile == null) {
            // The new instance is also stored back into personalInfo, so later reads, such as a
            // second event, find it.
            authProfile = personalInfo.authentication_profile = personalInfo.getAuthProfileInstance();
        }

        authProfile.real_name = event.real_name;
        authProfile.birthday = event.birthday;
        authProfile.school = event.school;
        authProfile.major = event.major;
        // zhifubao_account is stored on the profile, but this screen never displays it.
        authProfile.zhifubao_account = event.zhifubao_account;
        authProfile.certification_picture = event.certification_picture;
        authProfile.certification_status = 1;// 待审核
        // Rebuilds the section on the current view, finding the views again into the fields. With
        // status 1 this takes the branch that shows tvCheckStatus.
        initCheckStatue(getView());

        tvRealName.setText(authProfile.real_name);
        tvCollege.setText(authProfile.school);
        tvMajor.setText(authProfile.major);
        tvBirthday.setText(authProfile.birthday);

        Tools.setImage(ivIDPhoto, authProfile.certification_picture);

        tvCheckInfo.setText("认证信息(认证信息不可更改)");
        tvCheckStatus.setVisibility(View.VISIBLE);
        rlModifyCheckInfo.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears any local photo the dialog still holds. The unregister below then stops events
        // from reaching views that no longer exist.
        if(photoDialog != null){
            photoDialog.deleteLocalPhoto();
        }

        EventBus.getDefault().unregister(this);
    }
}
