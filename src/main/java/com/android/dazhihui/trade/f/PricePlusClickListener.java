package com.android.dazhihui.trade.f;

/** 价格减一个最小位 */
class PricePlusClickListener extends StepClickListener {
	PricePlusClickListener(MarEntrust entrust) {
		super(entrust, true, -1);
	}
}
