/*
 * Rebuilds a row of three equal-width buttons on each initButtons call. A click passes the
 * button's index to the hosting WindowsManager's onShortcutClick: 0 for 社区, 1 for 快捷设置, 2 for
 * 专家直播.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.WindowsManager;

/** 底部按钮：社区、快捷设置、专家直播，点击时以其序号通知界面 onShortcutClick */
public class BottomButton extends LinearLayout {
	static final String[] TITLES = { "社区", "快捷设置", "专家直播" };

	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initButtons() {
		// Removing the old buttons stops repeated calls from adding duplicates.
		removeAllViews();
		for (int i = 0; i < TITLES.length; i++) {
			// A final copy per pass gives each listener its own index.
			final int index = i;
			Button button = new Button(getContext());
			button.setText(TITLES[i]);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					((WindowsManager) getContext()).onShortcutClick(index);
				}
			});
			// Width 0 with weight 1 splits the row equally among the buttons.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
