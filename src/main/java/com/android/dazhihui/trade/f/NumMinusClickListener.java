/*
 * Takes 100 from the quantity field, stopping at 0.
 */
package com.android.dazhihui.trade.f;

/** 数量减一手 */
class NumMinusClickListener extends StepClickListener {
	NumMinusClickListener(MarEntrust entrust) {
		super(entrust, false, -1);
	}
}
