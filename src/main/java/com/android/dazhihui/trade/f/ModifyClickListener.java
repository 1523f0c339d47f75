/*
 * Shows the modify confirmation through CashBaoReserve only after validateAmount accepts the
 * entered amount.
 */
package com.android.dazhihui.trade.f;

import android.view.View;

/** 修改预约按钮：金额已填时显示确认框 */
public class ModifyClickListener implements View.OnClickListener {
	private final CashBaoReserve reserve;

	public ModifyClickListener(CashBaoReserve reserve) {
		this.reserve = reserve;
	}

	public void onClick(View view) {
		if (CashBaoReserve.validateAmount(reserve)) {
			CashBaoReserve.showConfirmDialog(reserve);
		}
	}
}
