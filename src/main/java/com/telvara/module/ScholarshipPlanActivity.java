/*
 * Hosts a WebView that loads the address passed in the starting intent with JavaScript enabled,
 * and copies each title the page reports into the header text view. The back button closes the
 * screen, and the web view is destroyed in onDestroy before the activity's own teardown.
 */
package com.telvara.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvara.BaseActivity;
import com.telvara.R;

/**
 * Shows the rule page whose address comes in the extra "url"; the title bar takes the page's own
 * title.
 */
public class ScholarshipPlanActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scholarship_plan);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Runs each time the loaded page reports a title, so the header follows navigation within
        // the view.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without an address the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
