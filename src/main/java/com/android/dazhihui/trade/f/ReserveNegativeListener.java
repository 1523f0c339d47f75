/*
 * Dismisses the reserve confirmation dialog without submitting anything.
 */
package com.android.dazhihui.trade.f;

import android.content.DialogInterface;

/** 取消预约确认框 */
public class ReserveNegativeListener implements DialogInterface.OnClickListener {
	public ReserveNegativeListener(CashBaoReserve reserve) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
