/*
 * Passes the confirm button of the termination dialog to CashCancel.requestCancel, which sends the
 * request for the chosen contract.
 */
package com.android.dazhihui.trade.f;

import android.content.DialogInterface;

/** 确认解约：发送选中合约的解约请求 */
public class CancelConfirmListener implements DialogInterface.OnClickListener {
	private final CashCancel screen;

	public CancelConfirmListener(CashCancel screen) {
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		screen.requestCancel();
	}
}
