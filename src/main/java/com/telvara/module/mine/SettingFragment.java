/*
 * Settings screen that opens the feedback and about pages, shows a cache size with a clear action,
 * and logs out. The displayed size adds FileManager's file size to Fresco's main disk cache size.
 * Clearing asks Fresco to clear its disk caches, then deletes FileManager's caches in an
 * AsyncWeakTask whose success resets the label. taskCache is cancelled in onDestroyView, so a
 * clear that is still running is stopped when the view goes away.
 */
package com.telvara.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilio.util.AsyncWeakTask;
import com.quavilio.util.PrefUtil;
import com.telvara.LoginCenterActivity;
import com.telvara.R;
import com.telvara.manager.FileManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.event.LogoutEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment {

    /**
     * Held so that onDestroyView can cancel a clear that is still running. Each click replaces it
     * with a new task.
     */
    private AsyncWeakTask<String, String, Boolean> taskCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, null);

        // 我要反馈
        view.findViewById(R.id.tvFeedback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);

                Action action = new Action();
                action.type = FeedbackFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);

                intent.putExtra("android.intent.extra.TITLE_NAME", "意见反馈");
                startActivity(intent);
            }
        });

        // 关于半课
        view.findViewById(R.id.tvAbout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);

                Action action = new Action();
                action.type = AboutFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);

                intent.putExtra("android.intent.extra.TITLE_NAME", "关于半课");
                startActivity(intent);
            }
        });

        // 清空缓存
        final TextView tvClearCache = (TextView)view.findViewById(R.id.tvClearCache);
        // The size is read once when the view is built. Only a successful clear changes the label
        // afterwards.
        long imageSize = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        tvClearCache.setText(FileManager.getFormatSize(FileManager.getFileSize() + imageSize));
        view.findViewById(R.id.rlClearCache).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fresco's disk caches are cleared independently of the file-cache task, so a
                // failed delete below still leaves the image cache cleared.
                Fresco.getImagePipeline().clearDiskCaches();

                clearCache(tvClearCache);
            }
        });

        // 退出账号
        view.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every preference is removed through PrefUtil.removeAll before the login screen
                // is started. LogoutEvent is posted after that, and only then does this screen
                // finish.
                PrefUtil.removeAll();

                Intent intent = new Intent(getActivity(), LoginCenterActivity.class);
                startActivity(intent);

                // 通知退出账号成功
                EventBus.getDefault().post(new LogoutEvent());

                finish();
            }
        });

        return view;
    }

    private void clearCache(final TextView tvClearCache) {
        // The TextView is handed to the AsyncWeakTask constructor and read back as objs[0] in
        // onPostExecute instead of being captured by the inner class.
        taskCache = new AsyncWeakTask<String, String, Boolean>(tvClearCache) {

            @Override
            protected Boolean doInBackgroundImpl(String... params) throws Exception {
                return FileManager.deleteFileCaches();
            }

            @Override
            protected void onPostExecute(Object[] objs, Boolean success) {
                super.onPostExecute(objs, success);

                // Only a true result rewrites the label to 0K. A false result keeps the previously
                // shown size.
                if(success){
                    TextView tv = (TextView)objs[0];

                    tv.setText("0K");
                }
            }
        };

        taskCache.execute("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels with interrupt and drops the reference, so the next view starts with no task
        // held.
        if(taskCache != null){
            taskCache.cancel(true);
            taskCache = null;
        }
    }
}
