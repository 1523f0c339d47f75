/*
 * Copies the bid-five price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点买五：填入委托价格 */
class Buy5Listener extends PriceFillListener {
	Buy5Listener(MarEntrust entrust) {
		super(entrust, entrust.buy05PriceText);
	}
}
