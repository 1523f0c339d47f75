/*
 * For the confirm button, calls CashBaoReserve.doSubmit, which sends the reserve or modify
 * request.
 */
package com.android.dazhihui.trade.f;

import android.content.DialogInterface;

/** 确认预约或修改：提交并清空金额 */
public class ReserveConfirmListener implements DialogInterface.OnClickListener {
	private final CashBaoReserve reserve;

	public ReserveConfirmListener(CashBaoReserve reserve) {
		this.reserve = reserve;
	}

	public void onClick(DialogInterface dialog, int which) {
		CashBaoReserve.doSubmit(reserve);
	}
}
