/*
 * Switches the repay mode from the spinner: position 0 means no contract, and any other position
 * means a contract. Positions follow the order of MarginLabels.repayTypes and repayStockTypes.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.AdapterView;

/** 还款（还券）方式：0 不指定合约，1 指定合约 */
class RepaySpinnerListener implements AdapterView.OnItemSelectedListener {
	private final MarEntrust entrust;

	RepaySpinnerListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			MarEntrust.selectRepayNone(entrust);
		} else {
			MarEntrust.selectRepayContract(entrust);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
