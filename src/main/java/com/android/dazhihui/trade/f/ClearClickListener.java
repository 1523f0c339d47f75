/*
 * Clears the order inputs and the quote state together.
 */
package com.android.dazhihui.trade.f;

import android.view.View;

/** 重填：清空输入与行情 */
class ClearClickListener implements View.OnClickListener {
	private final MarEntrust entrust;

	ClearClickListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void onClick(View v) {
		entrust.clearInputs();
		// The fill counter and flag are both reset so that the next quote fills in a default price
		// again.
		MarEntrust.resetPriceFillCount(entrust);
		MarEntrust.clearPriceFilled(entrust);
		MarEntrust.clearMarketCode(entrust);
	}
}
