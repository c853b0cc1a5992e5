package com.telvara.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView set up for the app's pages: JavaScript on, and links opened inside the same view.
 */
public class GenericWebView extends WebView {

	public GenericWebView(Context context) {
		super(context);
		init();
	}

	public GenericWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	/**
	 * Loads the page as given; the caller's second argument changes nothing.
	 */
	public void loadUrl(String url, String from) {
		loadUrl(url);
	}
}
