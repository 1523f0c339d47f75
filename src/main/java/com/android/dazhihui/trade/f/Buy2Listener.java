/*
 * Copies the bid-two price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点买二：填入委托价格 */
class Buy2Listener extends PriceFillListener {
	Buy2Listener(MarEntrust entrust) {
		super(entrust, entrust.buy02PriceText);
	}
}
