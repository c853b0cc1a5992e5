/*
 * Offers two share actions: share an article fetched from the server, or leave this screen and
 * switch the main tabs to index 2. The article path shows a loading dialog and requests the
 * article over HttpClient. It parses the JSON with Gson into Response<ShareGoodThingArticle>,
 * copies the article fields into a Share for ShareDialog, and then reports the share through
 * ApiService. The course path finishes the screen, posts a RefreshEvent, and posts a
 * TabSwitchEvent 500 ms later.
 */
package com.telvara.module.mine.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.telvara.R;
import com.telvara.manager.ApiService;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.event.TabSwitchEvent;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Share;
import com.telvara.manager.entity.ShareGoodThingArticle;
import com.telvara.module.BaseFragment;
import com.telvara.util.LoadingDialog;
import com.telvara.util.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享好物
 */
public class ShareGoodThingFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share_good_thing, null);

        // 分享文章
        v.findViewById(R.id.btnArticle).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchArticleAndShare();
            }
        });

        // 分享课程
        v.findViewById(R.id.btnCourse).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the course button on the group-buy detail screen: finish, post
                // a RefreshEvent, then post a TabSwitchEvent with tabIndex 2 after 500 ms through
                // the clicked view.
                finish();

                EventBus.getDefault().post(new RefreshEvent());
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TabSwitchEvent event = new TabSwitchEvent();
                        event.switchTab = true;
                        event.tabIndex = 2;
                        EventBus.getDefault().post(event);
                    }
                }, 500);
            }
        });

        return v;
    }

    private void fetchArticleAndShare() {
        Context context = getActivity();
        // The dialog is shown before the request and dismissed in both callbacks. The isShowing
        // check skips dismissing a dialog that is already closed.
        final Dialog dialog = LoadingDialog.create(context, "");
        dialog.show();

        // The request is sent with no headers and no body.
        HttpClient.getInstance().request("https://api.course-app.example/v1.8/user/article", null, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // On failure only the dialog is closed; nothing else is shown to the user.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String s) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                Type type = new TypeToken<Response<ShareGoodThingArticle>>() {}.getType();
                Response<ShareGoodThingArticle> response = gson.fromJson(s, type);
                // The article fields map onto the Share: title to title, intro to content, url to
                // shareUrl, and cover to imageUrl.
                final ShareGoodThingArticle article = response.data;
                Share share = new Share();
                share.title = article.title;
                share.content = article.intro;
                share.shareUrl = article.url;
                share.imageUrl = article.cover;
                new ShareDialog(getActivity(), share).show();

                // The share is reported right after the dialog opens, whether or not the user goes
                // on to share.
                ApiService.reportArticleShare();
            }
        });
    }
}
