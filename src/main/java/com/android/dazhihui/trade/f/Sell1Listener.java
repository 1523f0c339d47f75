/*
 * Copies the ask-one price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点卖一：填入委托价格 */
class Sell1Listener extends PriceFillListener {
	Sell1Listener(MarEntrust entrust) {
		super(entrust, entrust.sell01PriceText);
	}
}
