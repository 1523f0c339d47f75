/*
 * Copies the ask-three price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点卖三：填入委托价格 */
class Sell3Listener extends PriceFillListener {
	Sell3Listener(MarEntrust entrust) {
		super(entrust, entrust.sell03PriceText);
	}
}
