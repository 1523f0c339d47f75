/*
 * Checks the order form in a fixed order and shows the first hint that applies.
 */
package com.android.dazhihui.trade.f;

import android.view.View;

/** 委托按钮：检查输入，行情已到时弹出确认框 */
class OperateClickListener implements View.OnClickListener {
	private final MarEntrust entrust;

	OperateClickListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void onClick(View v) {
		int codeLength = entrust.stockCodeEdit.length();
		// All three fields must be non-empty (hint 0), the code must have exactly 6 characters
		// (hint 1), and a stock name must be shown (hint 3). For example, code "60051" with price
		// and quantity filled gives hint 1.
		if (codeLength == 0 || entrust.priceEdit.length() == 0 || entrust.operateNumEdit.length() == 0) {
			entrust.showHint(0);
		} else if (codeLength != 6) {
			entrust.showHint(1);
		} else if (entrust.stockNameText.length() == 0) {
			entrust.showHint(3);
		} else {
			MarEntrust.showConfirmDialog(entrust);
		}
	}
}
