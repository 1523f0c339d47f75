/*
 * Copies the limit-down price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点跌停价：填入委托价格 */
class LimitDownListener extends PriceFillListener {
	LimitDownListener(MarEntrust entrust) {
		super(entrust, entrust.priceDropText);
	}
}
