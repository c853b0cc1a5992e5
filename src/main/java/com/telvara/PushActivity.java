/*
 * Shows a pushed message: the "_title" and "_content" string extras of the starting intent fill
 * two text views, and a missing extra leaves its view empty.
 */
package com.telvara;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 推送消息：显示推送的标题和内容
 */
public class PushActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvTitle.setText(getIntent().getStringExtra("_title"));
        tvContent.setText(getIntent().getStringExtra("_content"));
    }
}
