/*
 * Shows the reserve confirmation through CashBaoReserve only after validateAmount accepts the
 * entered amount.
 */
package com.android.dazhihui.trade.f;

import android.view.View;

/** 预约取款按钮：金额已填时显示确认框 */
public class ReserveClickListener implements View.OnClickListener {
	private final CashBaoReserve reserve;

	public ReserveClickListener(CashBaoReserve reserve) {
		this.reserve = reserve;
	}

	public void onClick(View view) {
		if (CashBaoReserve.validateAmount(reserve)) {
			CashBaoReserve.showConfirmDialog(reserve);
		}
	}
}
