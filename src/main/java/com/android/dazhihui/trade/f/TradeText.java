/*
 * Shows the text passed in the "str" extra inside a ScrollView, so long text can scroll.
 */
package com.android.dazhihui.trade.f;

import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;

/** 显示调用者传入的文字（extra "str"） */
public class TradeText extends WindowsManager {
	@Override
	public void initScreen() {
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("str"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
