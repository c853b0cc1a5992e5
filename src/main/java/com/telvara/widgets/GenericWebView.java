package com.telvara.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView set up for the app's pages: JavaScript and DOM storage on, pages scaled to the view's
 * width, and links opened inside the same view.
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
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		setWebViewClient(new WebViewClient());
	}

	/**
	 * Loads the page with "from" added to its query, telling the page which screen of the app
	 * opens it (e.g. "1" for the course detail).
	 */
	public void loadUrl(String url, String from) {
		loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("from", from).build().toString());
	}
}
