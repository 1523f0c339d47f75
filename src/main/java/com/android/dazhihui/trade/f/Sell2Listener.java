/*
 * Copies the ask-two price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点卖二：填入委托价格 */
class Sell2Listener extends PriceFillListener {
	Sell2Listener(MarEntrust entrust) {
		super(entrust, entrust.sell02PriceText);
	}
}
