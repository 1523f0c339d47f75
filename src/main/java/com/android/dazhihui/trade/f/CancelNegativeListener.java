/*
 * Dismisses the termination confirmation dialog, so no termination request is sent.
 */
package com.android.dazhihui.trade.f;

import android.content.DialogInterface;

/** 取消解约确认框 */
public class CancelNegativeListener implements DialogInterface.OnClickListener {
	public CancelNegativeListener(CashCancel screen) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
