/*
 * Shows the app-store review task and takes the user's screenshot of their review. loadData
 * fetches an AppStoreComment, and createView shows its reward amount and a status tip. The submit
 * button opens an ImageChooser, and the picked path comes back through onImagePicked. uploadImage
 * then compresses the file, uploads it, posts the returned image URL and parses the reply. A
 * successful reply locks the screen in the same awaiting-review state that a loaded status of "0"
 * produces, and the other button opens this app's market listing or shows a toast when nothing can
 * handle it.
 */
package com.telvara.module.mine.task;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpUtils;
import com.quavilio.util.AsyncLoader;
import com.telvara.R;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.AppStoreComment;
import com.telvara.manager.entity.Response;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.DialogHelper;
import com.telvara.util.ImageChooser;
import com.telvara.util.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * DESCRIPTION:
 *      应用商店好评任务，上传好评截图.
 */

public class GivePraiseFragment extends BaseLoadFragment implements ImageChooser.OnImagePickedListener{

    private TextView tipView;
    private Button submitButton;
    /**
     * Created on the first submit click or activity result and reused after that; it is reset
     * before each reuse and when the view is destroyed.
     */
    private ImageChooser imageChooser;
    private String[] appStores = {"com.tencent.android.qqdownloader","","com.oppo.market","com.baidu.appsearch",""};

    @Override
    protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_give_praise, null);
        submitButton = (Button) v.findViewById(R.id.btnSubmit);
        tipView = (TextView) v.findViewById(R.id.tvTip);

        TextView moneyText = (TextView) v.findViewById(R.id.tvMoney);
        Button goTask = (Button) v.findViewById(R.id.btnTask);

        // The cast is unchecked, so data must be the AppStoreComment that loadData returns.
        AppStoreComment appStoreComment = (AppStoreComment) data;

        moneyText.setText(""+appStoreComment.comment_app_await_amount+"");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is created and wired only once; later clicks reset the previous pick
                // before showing it again.
                if(imageChooser == null){
                    imageChooser = new ImageChooser(getActivity(), GivePraiseFragment.this);
                    imageChooser.setListener(GivePraiseFragment.this);
                    imageChooser.show();
                }else{
                    imageChooser.reset();
                    imageChooser.show();
                }
            }
        });

        goTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openAppStore returns false only when no activity can handle the market link.
                if(!openAppStore()){
                    Toast.makeText(getActivity(), "没有指定的应用商店", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Status "2" shows the re-upload tip and leaves the button active. Status "0" shows the
        // awaiting-review tip and clears, disables and greys the button exactly as a successful
        // upload does. Any other value leaves the tip blank.
        if("2".equals(appStoreComment.comment_status)){
            tipView.setText("未通过，请重新上传");
        }else if("0".equals(appStoreComment.comment_status)){
            tipView.setText("上传成功，等待审核");
            submitButton.setText("");
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.give_praise_button_gray_shape);
        }else{
            tipView.setText("");
        }

        return v;
    }

    @Override
    protected Serializable loadData(Serializable data) throws Exception {
        return DataManager.getAppStoreComment();
    }

    @Override
    protected void setupLayout(LinearLayout layout) {
    }

    private boolean openAppStore(){
        // The market scheme opens whichever installed store handles it. With none installed,
        // startActivity throws ActivityNotFoundException, which is caught so the method returns
        // false instead of crashing.
        Uri uri = Uri.parse("market://details?id=com.telvara");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean marketFound = false;
        try {
            startActivity(intent);
            marketFound = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return marketFound;
    }

    @Override
    public void onImagePicked(String path) {
        uploadImage(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before any click has built the chooser, so one is created here with
        // this fragment as its listener, giving handleActivityResult an instance to run on.
        if(imageChooser == null){
            imageChooser = new ImageChooser(getActivity(), GivePraiseFragment.this);
            imageChooser.setListener(GivePraiseFragment.this);
        }
        imageChooser.handleActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage(String path){
        // onResult and onError both dismiss this dialog, so it closes whichever way the upload
        // ends.
        final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
        dialog.show();

        new AsyncLoader<String, Response>(getActivity()){

            @Override
            protected Response doInBackground(String[] data) throws Exception {
                String path = data[0];

                //压缩
                File imageFile = new File(path);
                // A file is compressed only when its reported size is above zero; otherwise the
                // original file is uploaded unchanged.
                if(ImageUtils.getSize(path) > 0){
                    imageFile = ImageUtils.compress(path);
                }


                //往服务器上传图片
                String imageUrl = HttpUtils.getInstance().upload("http://client.api.course-app.example/upload", imageFile);

                //提交服务器，处理返回业务逻辑
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                // The URL returned by the upload call is the value sent as comment_img; the upload
                // and the post run one after the other inside doInBackground.
                params.put("comment_img", imageUrl);
                String json = HttpUtils.getInstance().post("http://client.api.course-app.example/v1.8/user/comment_appstore", params, null);
                // Parses the reply into a Response, whose status_code decides the outcome in
                // onResult.
                return new Gson().fromJson( json, new TypeToken<Response>(){}.getType() );

            }

            @Override
            protected void onResult(Object[] data, Response response) {
                super.onResult(data, response);

                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                // The first element of the loader's data array is cast to Context and used for the
                // toasts.
                Context context = (Context) data[0];
                // A status_code of 0 counts as success and locks the button the same way as
                // comment status "0". Any other code only shows a toast and leaves the button
                // usable for another try.
                if(response.status_code == 0){
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    tipView.setText("上传成功，等待审核");
                    submitButton.setText("");
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.give_praise_button_gray_shape);
                }else{
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(Object[] data, Exception e) {
                super.onError(data, e);

                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                Context context = (Context) data[0];
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }

        }.execute(path);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting clears the chooser's state when the view goes away; the instance is kept and
        // reused by a later view.
        if(imageChooser != null){
            imageChooser.reset();
        }
    }
}
