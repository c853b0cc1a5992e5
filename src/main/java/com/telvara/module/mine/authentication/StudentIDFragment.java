/*
 * Lets the user pick a student ID photo, then on submit uploads the photo if needed and posts all
 * collected fields to the server. Name, birthday, university, major and account are read from the
 * Action under their constants and the "University" key. The work runs in an AsyncWeakTask that
 * returns its inputs plus the server reply as a seven-element array, so indices must stay aligned
 * across execute, doInBackgroundImpl and onPostExecute. On success it posts RefreshMineEvent with
 * the submitted values, fires each earlier step's finish event and closes itself.
 */
package com.telvara.module.mine.authentication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavilio.net.HttpManager;
import com.quavilio.util.AsyncWeakTask;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.FinishBindZFBEvent;
import com.telvara.manager.event.FinishMajorAuthEvent;
import com.telvara.manager.event.FinishNameAuthEvent;
import com.telvara.manager.event.FinishUniversityAuthEvent;
import com.telvara.manager.event.RefreshMineEvent;
import com.telvara.module.BaseFragment;
import com.telvara.util.BitmapUtil;
import com.telvara.util.ChoicePhotoDialog;
import com.telvara.util.LoadingDialogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 认证学生证
 */
public class StudentIDFragment extends BaseFragment implements ChoicePhotoDialog.OnPhotoListener {
    /**
     * rlUploadInfo and rlPictureInfo are shown alternately: the upload prompt when no picture is
     * chosen, and the preview with submit and cancel once one is.
     */
    private View rlUploadInfo;
    private View rlPictureInfo;
    private SimpleDraweeView ivPic;
    /**
     * Local path of the last photo returned by the dialog; it stays null until onPhoto runs.
     */
    private String mPath;
    private ChoicePhotoDialog photoDialog;
    /**
     * Existing profile when editing. Its certification_picture URL is reused on submit unless it
     * has been cleared.
     */
    private PersonalInfoBody.AuthenticationProfile authProfile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Action action = (Action) getSerializable();
        authProfile = (PersonalInfoBody.AuthenticationProfile) action.get("AuthenticationProfile");
        View view = inflater.inflate(R.layout.fragment_student_id_auth, null);
        rlUploadInfo = view.findViewById(R.id.rlUploadInfo);
        rlPictureInfo = view.findViewById(R.id.rlPictureInfo);
        ivPic = (SimpleDraweeView) view.findViewById(R.id.ivPic);
        view.findViewById(R.id.llUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and reused. On later opens, the previously taken
                // local photo is deleted before a new choice is made.
                if (photoDialog == null) {
                    photoDialog = new ChoicePhotoDialog(getActivity(), StudentIDFragment.this);
                    photoDialog.setOnPhotoListener(StudentIDFragment.this);
                } else {
                    photoDialog.deleteLocalPhoto();
                }
                photoDialog.show();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlUploadInfo.setVisibility(View.VISIBLE);
                rlPictureInfo.setVisibility(View.GONE);
                if (authProfile != null) {
                    // Clearing the stored URL makes the next submit upload the newly chosen file
                    // instead of resending the old picture.
                    authProfile.certification_picture = "";
                }
            }
        });
        view.findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(mPath);
            }
        });
        // With an existing profile, the preview shows at once and is loaded from the profile's
        // picture URL.
        if (authProfile != null) {
            choiceSuccess();
            Tools.setImage(ivPic, authProfile.certification_picture);
        }
        return view;
    }

    private void choiceSuccess(){
        rlUploadInfo.setVisibility(View.GONE);
        rlPictureInfo.setVisibility(View.VISIBLE);
    }

    private void submit(String filePath) {
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "提交中");
        dialog.show();
        Action action = (Action) getSerializable();
        String name = action.getString(NameAuthFragment.NAME);
        String birthday = action.getString(NameAuthFragment.BIRTHDAY);
        String university = action.getString("University");
        String major = action.getString(MajorAuthFragment.MAJOR);
        String accountZFB = action.getString(BindZFBFragment.BIND_ZFB);
        // Fields are read on the calling thread and passed as task arguments. Their order in
        // execute fixes the indices used in doInBackgroundImpl.
        new AsyncWeakTask<String, String, String[]>(getActivity()) {

            @Override
            protected String[] doInBackgroundImpl(String... values) throws Exception {
                String filePath = values[0];
                String name = values[1];
                String birthday = values[2];
                String university = values[3];
                String major = values[4];
                String accountZFB = values[5];
                String certification_picture = values[6];
                // Upload the new photo only when no picture URL is known yet
                if (TextUtils.isEmpty(certification_picture)) {
                    String url = "https://api.files.example/v1/file";
                    File file = new File(filePath);
                    // A file for which BitmapUtil returns a positive result is swapped for a
                    // force-compressed copy before upload.
                    if (BitmapUtil.isBitmapLargerThan(filePath) > 0) {
                        file = BitmapUtil.getPhotoFileListForceCompress(filePath);
                    }
                    // The upload call's return value becomes the picture value sent in the update
                    // request.
                    certification_picture = HttpManager.getInstance().uploadFile(url, file);
                }
                // LinkedHashMap keeps the parameters in insertion order in the request.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("real_name", name);
                params.put("birthday", birthday);
                params.put("school", university);
                params.put("major", major);
                params.put("zhifubao_account", accountZFB);
                params.put("certification_picture", certification_picture);
                String result = HttpManager.getInstance().doPost("https://api.service.example/user/update_authentication", params, null);
                // Inputs are echoed back so onPostExecute can fill RefreshMineEvent; index 6 holds
                // the raw server reply.
                return new String[]{name, birthday, university, major, accountZFB, certification_picture, result};
            }

            @Override
            protected void onPostExecute(Object[] objs, String[] values) {
                super.onPostExecute(objs, values);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String result = values[6];
                Gson gson = new Gson();
                // Gson returns null for a null reply, and a null Response falls through to the
                // generic failure toast.
                Response response = gson.fromJson(result, new TypeToken<Response>() {
                }.getType());
                // Success means status_code 0. The refresh event carries the submitted values,
                // then each earlier screen's finish event closes that screen, so the whole chain
                // is dismissed.
                if (response != null && response.status_code == 0) {
                    RefreshMineEvent mineEvent = new RefreshMineEvent();
                    mineEvent.real_name = values[0];
                    mineEvent.birthday = values[1];
                    mineEvent.school = values[2];
                    mineEvent.major = values[3];
                    mineEvent.zhifubao_account = values[4];
                    mineEvent.certification_picture = values[5];
                    EventBus.getDefault().post(mineEvent);
                    EventBus.getDefault().post(new FinishNameAuthEvent());
                    EventBus.getDefault().post(new FinishUniversityAuthEvent());
                    EventBus.getDefault().post(new FinishMajorAuthEvent());
                    EventBus.getDefault().post(new FinishBindZFBEvent());
                    finish();
                } else {
                    // Failure shows the server's message when one is present, otherwise the
                    // default text.
                    String msg = "提交失败";
                    if (response != null && !TextUtils.isEmpty(response.message)) {
                        msg = response.message;
                    }
                    Toast.makeText((Context) objs[0], msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onException(Object[] objs, Exception e) {
                // Any exception from the upload or the post lands here, and the loading dialog is
                // dismissed so it does not stay on screen.
                super.onException(objs, e);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText((Context) objs[0], "提交失败", Toast.LENGTH_SHORT).show();
            }
        }.execute(filePath, name, birthday, university, major, accountZFB, authProfile != null ? authProfile.certification_picture : "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the photo dialog, made anew when the screen was recreated
        // while the camera or gallery was open.
        if (photoDialog == null) {
            photoDialog = new ChoicePhotoDialog(getActivity(), StudentIDFragment.this);
            photoDialog.setOnPhotoListener(StudentIDFragment.this);
        }
        photoDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhoto(String path) {
        choiceSuccess();
        Tools.setImage(ivPic, "file://" + path);
        mPath = path;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deletes the local photo file the dialog kept, so the captured file does not outlive this
        // view.
        if (photoDialog != null) {
            photoDialog.deleteLocalPhoto();
        }
    }
}
