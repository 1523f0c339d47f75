/*
 * Dismisses the order confirmation dialog, so that dialog submits nothing.
 */
package com.android.dazhihui.trade.f;

import android.content.DialogInterface;

/** 委托确认框的“取消” */
class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(MarEntrust entrust) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
