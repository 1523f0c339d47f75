/*
 * Reuses the browse-clear cancel handler unchanged, for the clear-all dialog.
 */
package com.android.dazhihui.view;

/** 不清除：对话框自行关闭，什么也不改 */
class ClearAllCancelListener extends ClearBrowseCancelListener {
	ClearAllCancelListener(MainMenuScreen screen) {
		super(screen);
	}
}
