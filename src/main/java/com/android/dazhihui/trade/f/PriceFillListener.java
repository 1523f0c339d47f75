/*
 * Copies one quote price into the order price field.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.TextView;

/** 点行情里的一个价格：填入委托价格 */
class PriceFillListener implements View.OnClickListener {
	private final MarEntrust entrust;
	private final TextView source;

	PriceFillListener(MarEntrust entrust, TextView source) {
		this.entrust = entrust;
		this.source = source;
	}

	public void onClick(View v) {
		// The source text is read at click time, so the price shown at that moment is copied; the
		// cursor then goes to the end.
		entrust.priceEdit.setText(source.getText());
		entrust.priceEdit.setSelection(entrust.priceEdit.length());
	}
}
