/*
 * Shows one web page in a WebView with JavaScript enabled, taking the address from the fragment's
 * Action argument, and destroys the WebView along with the fragment's view.
 */
package com.telvara.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvara.R;
import com.telvara.manager.entity.Action;

/**
 * webview界面: loads the page whose address the Action carries under "url". Links open inside the
 * same view.
 */
public class GenericWebFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the layout's root tag are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_generic_web, null);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Action action = (Action) getSerializable();
        // A missing Action and a missing "url" entry both give null.
        String url = action == null ? null : action.getString("url");
        // Without an address the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // destroy releases the WebView, and the field is cleared so a repeated call finds null
            // and leaves the destroyed view alone.
            webView.destroy();
            webView = null;
        }
    }
}
