/*
 * Adds 100 to the quantity field.
 */
package com.android.dazhihui.trade.f;

/** 数量加一手 */
class NumAddClickListener extends StepClickListener {
	NumAddClickListener(MarEntrust entrust) {
		super(entrust, false, 1);
	}
}
