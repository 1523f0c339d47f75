/*
 * Shows a scrollable text screen whose title and body are read from the launching intent's extras.
 * The view is built once in initScreen, which WindowsManager calls from onCreate, so the text is
 * fixed when the screen opens.
 */
package com.android.dazhihui;

import android.widget.ScrollView;
import android.widget.TextView;

/** 提示界面：显示调用者传入的标题（extra "title"）与文字（extra "body"） */
public class WarnActivity extends WindowsManager {
	/** 打开提示界面的界面；这里的提示只显示传入的文字，不回调它 */
	public static void setCaller(WindowsManager caller) {
	}

	@Override
	public void initScreen() {
		setTitle(getIntent().getStringExtra("title"));
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("body"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
