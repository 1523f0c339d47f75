/*
 * Raises the order price by one price step.
 */
package com.android.dazhihui.trade.f;

/** 价格加一个最小位 */
class PriceAddClickListener extends StepClickListener {
	PriceAddClickListener(MarEntrust entrust) {
		super(entrust, true, 1);
	}
}
