/*
 * Bottom bar holding one settings button that spans the bar's width; tapping it calls
 * onPageSwitched on the hosting WindowsManager, so the bar's context must be a WindowsManager.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.WindowsManager;

/** 界面底部的任务栏：“系统设置”按钮通知界面 onPageSwitched */
public class TaskBar extends LinearLayout {
	public TaskBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button settings = new Button(context);
		settings.setText("系统设置");
		settings.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				((WindowsManager) getContext()).onPageSwitched();
			}
		});
		// Width 0 with weight 1 shares the bar's width evenly among its buttons.
		addView(settings, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/** 选中第 index 个按钮，-1 为都不选 */
	public void setSelectedIndex(int index) {
		// Only the child at index is selected; -1 or any out-of-range index clears them all.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	/** 界面类型；各界面的任务栏相同 */
	public void setScreenType(int type) {
	}
}
