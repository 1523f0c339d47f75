/*
 * Copies the bid-three price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点买三：填入委托价格 */
class Buy3Listener extends PriceFillListener {
	Buy3Listener(MarEntrust entrust) {
		super(entrust, entrust.buy03PriceText);
	}
}
