/*
 * Copies the previous close price text into the order price field.
 */
package com.android.dazhihui.trade.f;

/** 点昨收：填入委托价格 */
class PrevClosePriceListener extends PriceFillListener {
	PrevClosePriceListener(MarEntrust entrust) {
		super(entrust, entrust.priceBeforeText);
	}
}
