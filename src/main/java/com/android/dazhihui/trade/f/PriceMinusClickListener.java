/*
 * Lowers the order price by one price step, stopping at 0.
 */
package com.android.dazhihui.trade.f;

/** 价格减一个最小位 */
class PriceMinusClickListener extends StepClickListener {
	PriceMinusClickListener(MarEntrust entrust) {
		super(entrust, true, -1);
	}
}
