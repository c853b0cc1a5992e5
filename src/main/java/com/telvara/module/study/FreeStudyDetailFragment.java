/*
 * Shows a free study's page in a web view, with a share button in the host activity's toolbar and
 * an apply button that is shown unless the study's status is 2. Applying posts the study id and
 * the mobile number saved in shared preferences. A loading dialog covers the request, and both
 * callbacks dismiss it. When the response's status_code is 0, an alert offers to share, and its
 * positive button opens the same ShareDialog as the toolbar button. Any other code shows the
 * server's message in a toast.
 */
package com.telvara.module.study;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.FreeStudy;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseFragment;
import com.telvara.util.LoadingDialog;
import com.telvara.util.SharedPrefs;
import com.telvara.util.ShareDialog;
import com.telvara.widgets.GenericWebView;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FreeStudyDetailFragment extends BaseFragment {

    @Override
    public
    @Nullable
    View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_free_study_detail, null);
        GenericWebView webView = (GenericWebView) root.findViewById(R.id.webView);
        Button btn = (Button) root.findViewById(R.id.btn);
        // The extra must be an Action holding a FreeStudy under the "FreeStudy" key; the casts
        // throw otherwise.
        final FreeStudy study = (FreeStudy) ((Action) getExtraData()).get("FreeStudy");
        webView.loadUrl(study.url);
        // With status 2 the button is hidden and gets no click listener, so applyForLearning
        // cannot be reached from this screen.
        if (study.status == 2) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyForLearning(study);
                }
            });
        }
        // The share button is looked up in the activity's layout, not in this fragment's root, so
        // the host activity must contain a btnRight view; it is made visible and rebound each time
        // this view is created.
        ImageButton btnRight = (ImageButton) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.btn_share_black);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the share payload from the study; the same field mapping is repeated in
                // the success dialog below.
                Share share = new Share();
                share.title = study.title;
                share.content = study.shot_content;
                share.shareUrl = study.share_url;
                share.imageUrl = study.img_url;
                ShareDialog dialog = new ShareDialog(getActivity(), share);
                dialog.show();
            }
        });
        return root;
    }

    private void applyForLearning(final FreeStudy study) {
        // The dialog is shown before the request starts and is dismissed at the start of each
        // callback.
        final Dialog loadingDialog = LoadingDialog.create(getActivity(), "");
        loadingDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", study.id);
        // The mobile number comes from shared preferences rather than from the study.
        params.put("mobile", SharedPrefs.getString("mobile"));
        HttpClient.getInstance().post("http://api.lessons.example/v1.8/user/apply_for_learning", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // The null and isShowing checks skip the dismiss when the dialog is already gone.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String jsonStr) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // JSONObject and getInt throw JSONException if the body is not JSON or lacks
                // status_code; the exception leaves onSuccess.
                JSONObject jsonObj = new JSONObject(jsonStr);
                int statusCode = jsonObj.getInt("status_code");
                if (statusCode == 0) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("");
                    dialog.setMessage("赶快分享给好友一起参加吧！");
                    // The positive button first closes the alert, then opens a share dialog built
                    // from the same study.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Share share = new Share();
                            share.title = study.title;
                            share.content = study.shot_content;
                            share.shareUrl = study.share_url;
                            share.imageUrl = study.img_url;
                            ShareDialog shareDialog = new ShareDialog(getActivity(), share);
                            shareDialog.show();
                        }
                    });
                    dialog.show();
                } else {
                    // getString throws JSONException when "message" is absent, so the emptiness
                    // check only handles a present but empty value.
                    String msg = jsonObj.getString("message");
                    msg = TextUtils.isEmpty(msg) ? "" : msg;
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
