/*
 * Mirrors one checkbox into the screen's autoPopupFlags at a fixed index; the values stay there
 * until SettingsConfirmListener type 5 copies them into Constants.popupFlags.
 */
package com.android.dazhihui.view;

import android.widget.CompoundButton;

/** 股票池提示弹出的勾选：autoPopupFlags 的一项，选中为 0（弹出），否则为 1 */
class AutoPopupCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final MainMenuScreen screen;
	private final int index;

	AutoPopupCheckListener(MainMenuScreen screen, int index) {
		this.screen = screen;
		this.index = index;
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		screen.autoPopupFlags[index] = (byte) (checked ? 0 : 1);
	}
}
