/*
 * A WebView that turns on JavaScript and DOM storage and sets a plain WebViewClient, so pages
 * navigate inside the view instead of being handed to another app.
 */
package com.tms.tmslib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TmsWebView extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public TmsWebView(Activity aActivity, Handler aHandler) {
		super(aActivity);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
