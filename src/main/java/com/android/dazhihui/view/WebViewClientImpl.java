/*
 * A plain WebViewClient; setting any client keeps link loads inside the WebView.
 */
package com.android.dazhihui.view;

import android.webkit.WebViewClient;

/** 首页网页的链接在网页部件内打开 */
class WebViewClientImpl extends WebViewClient {
	WebViewClientImpl(MainMenuScreen screen) {
	}
}
