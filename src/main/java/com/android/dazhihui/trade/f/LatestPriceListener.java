/*
 * Copies the latest price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点最新价：填入委托价格 */
class LatestPriceListener extends PriceFillListener {
	LatestPriceListener(MarEntrust entrust) {
		super(entrust, entrust.priceNowText);
	}
}
