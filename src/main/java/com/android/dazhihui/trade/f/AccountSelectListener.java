/*
 * Asks the entrust screen to re-query the maximum quantity whenever another shareholder account is
 * picked; clearing the selection does nothing.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.AdapterView;

/** 换了股东账号：重查最大数量 */
class AccountSelectListener implements AdapterView.OnItemSelectedListener {
	private final MarEntrust entrust;

	AccountSelectListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MarEntrust.requestRefresh(entrust);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
