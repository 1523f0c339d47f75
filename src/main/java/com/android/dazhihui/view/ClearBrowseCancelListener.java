/*
 * Empty click handler that also serves as the base of the clear-all cancel button; the screen
 * argument is ignored.
 */
package com.android.dazhihui.view;

import android.content.DialogInterface;

/** 不清除：对话框自行关闭，什么也不改 */
class ClearBrowseCancelListener implements DialogInterface.OnClickListener {
	ClearBrowseCancelListener(MainMenuScreen screen) {
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
