/*
 * Stores the checked button's view id as selectedRadio, so the dialog's buttons must have ids 1,
 * 2, … for the minus-one step to give the option index.
 */
package com.android.dazhihui.view;

import android.widget.RadioGroup;

/** 设置对话框中选中的项（编号从 1 起） */
class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {
	private final MainMenuScreen screen;

	SettingsRadioListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		screen.selectedRadio = checkedId;
	}
}
