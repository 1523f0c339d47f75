/*
 * Copies the limit-up price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点涨停价：填入委托价格 */
class LimitUpListener extends PriceFillListener {
	LimitUpListener(MarEntrust entrust) {
		super(entrust, entrust.priceRiseText);
	}
}
