/*
 * Copies the bid-one price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点买一：填入委托价格 */
class Buy1Listener extends PriceFillListener {
	Buy1Listener(MarEntrust entrust) {
		super(entrust, entrust.buy01PriceText);
	}
}
