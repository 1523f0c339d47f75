/*
 * Adds nothing to WebChromeClient; the screen argument is ignored.
 */
package com.android.dazhihui.view;

import android.webkit.WebChromeClient;

/** 首页网页的进度与对话框按默认方式处理 */
class WebChromeHandler extends WebChromeClient {
	WebChromeHandler(MainMenuScreen screen) {
	}
}
