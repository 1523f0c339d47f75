/*
 * Copies the ask-five price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点卖五：填入委托价格 */
class Sell5Listener extends PriceFillListener {
	Sell5Listener(MarEntrust entrust) {
		super(entrust, entrust.sell05PriceText);
	}
}
