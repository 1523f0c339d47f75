/*
 * Shows the globally selected stock's name and code in one text view; setSource accepts the opener
 * but keeps nothing.
 */
package com.android.dazhihui.view;

import android.widget.TextView;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;

/** 分时界面：显示所选股票（Constants.selectedName、selectedCode） */
public class MinuteScreen extends WindowsManager {
	/** 打开分时的界面；这里不回到它 */
	public static void setSource(WindowsManager source) {
	}

	@Override
	public void initScreen() {
		TextView text = new TextView(this);
		// The values are read once, at init, so later changes to the selection are not shown.
		text.setText(Constants.selectedName + "  " + Constants.selectedCode);
		setContentView(text);
	}
}
