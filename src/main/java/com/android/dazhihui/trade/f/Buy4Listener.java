/*
 * Copies the bid-four price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点买四：填入委托价格 */
class Buy4Listener extends PriceFillListener {
	Buy4Listener(MarEntrust entrust) {
		super(entrust, entrust.buy04PriceText);
	}
}
