/*
 * Shows one dot per page for three pages.
 */
package com.android.dazhihui.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** 页码指示：三页各一个圆点，当前页为实心 */
public class ProgressView extends TextView {
	public ProgressView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPageIndex(0);
	}

	public void setPageIndex(int page) {
		StringBuilder dots = new StringBuilder();
		// A page outside 0–2 leaves every dot hollow; page 1 gives ○●○.
		for (int i = 0; i < 3; i++) {
			dots.append(i == page ? "●" : "○");
		}
		setText(dots);
	}

	/** 指示只占一行，不随可用高度变化 */
	public void setAvailableHeight(int height) {
	}
}
