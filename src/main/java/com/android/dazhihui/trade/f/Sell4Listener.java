/*
 * Copies the ask-four price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点卖四：填入委托价格 */
class Sell4Listener extends PriceFillListener {
	Sell4Listener(MarEntrust entrust) {
		super(entrust, entrust.sell04PriceText);
	}
}
