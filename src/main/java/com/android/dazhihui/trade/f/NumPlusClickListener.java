package com.android.dazhihui.trade.f;

/** 数量减一手 */
class NumPlusClickListener extends StepClickListener {
	NumPlusClickListener(MarEntrust entrust) {
		super(entrust, false, -1);
	}
}
