/*
 * When one code exists in several markets, records the chosen row in selectedIndex, fills the
 * quote from it, closes the picker and re-queries the maximum.
 */
package com.android.dazhihui.trade.f;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.adapter.ResultListAdapter;

/** 同一代码在几个市场时，选定其中一个：填入它的行情并重查最大数量 */
class StockPickItemListener implements AdapterView.OnItemClickListener {
	private final MarEntrust entrust;
	private final Dialog dialog;

	StockPickItemListener(MarEntrust entrust, ResultListAdapter adapter, Dialog dialog) {
		this.entrust = entrust;
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		entrust.selectedIndex = position;
		entrust.fillStockInfo();
		dialog.dismiss();
		MarEntrust.requestRefresh(entrust);
	}
}
