/*
 * Re-queries the maximum quantity when the price field's editor action fires.
 */
package com.android.dazhihui.trade.f;

import android.view.KeyEvent;
import android.widget.TextView;

/** 价格输入完成：重查最大数量 */
class PriceEditorActionListener implements TextView.OnEditorActionListener {
	private final MarEntrust entrust;

	PriceEditorActionListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		MarEntrust.requestRefresh(entrust);
		// Returning false leaves the action unconsumed, so the platform's default handling still
		// runs.
		return false;
	}
}
