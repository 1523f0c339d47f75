/*
 * Handles both the cancel button and dismissal (back key) by setting selectedRadio to -1, which
 * SettingsConfirmListener reads as no change.
 */
package com.android.dazhihui.view;

import android.content.DialogInterface;

/** 取消设置对话框：放弃所选 */
class SettingsCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final MainMenuScreen screen;

	SettingsCancelListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		onCancel(dialog);
	}

	public void onCancel(DialogInterface dialog) {
		screen.selectedRadio = -1;
	}
}
