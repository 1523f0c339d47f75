/*
 * For the dialog's confirm button, shows hint type 2 first and then calls submitOrder on the
 * entrust screen.
 */
package com.android.dazhihui.trade.f;

import android.content.DialogInterface;

/** 委托确认框的“确定”：提交委托 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final MarEntrust entrust;

	ConfirmClickListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void onClick(DialogInterface dialog, int which) {
		entrust.showHint(2);
		entrust.submitOrder();
	}
}
