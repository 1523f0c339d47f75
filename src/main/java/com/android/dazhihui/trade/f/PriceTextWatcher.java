/*
 * Watches the price field after each edit.
 */
package com.android.dazhihui.trade.f;

import android.text.Editable;
import android.text.TextWatcher;

/** 价格改了：记下已有价格（行情不再填默认价），并按新价格重查最大数量 */
class PriceTextWatcher implements TextWatcher {
	private final MarEntrust entrust;

	PriceTextWatcher(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Clearing the field leaves priceFilled and the quantity unchanged; text set by the
		// price-fill and step listeners also passes through here.
		if (s.length() > 0) {
			entrust.priceFilled = true;
			MarEntrust.requestRefresh(entrust);
		}
	}
}
