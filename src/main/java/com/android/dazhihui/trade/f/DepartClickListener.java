/*
 * Hands the tapped branch back to the login screen through static TradeLogin fields, then closes
 * this list.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.trade.TradeLogin;

/** 选中营业部：交回登录界面并关闭列表；没有数据时提示 */
public class DepartClickListener implements AdapterView.OnItemClickListener {
	private final DepartTable table;

	public DepartClickListener(DepartTable table) {
		this.table = table;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no rows loaded, a tap shows the code-0 toast and nothing is set.
		if (table.departRows == null) {
			table.showToastForCode(0);
			return;
		}
		// Column 0 of a row holds the code and column 1 the name; position must be a valid index
		// into departRows.
		TradeLogin.departCode = table.departRows[position][0];
		TradeLogin.departName = table.departRows[position][1];
		TradeLogin.selectingDepart = false;
		table.finish();
	}
}
