/*
 * Passes the dropdown position to CashMaintain.selectProduct; clearing the selection does nothing.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.AdapterView;

/** 产品代码下拉框；选中产品与点选表格中它的那一行相同：名称框、所选行与协议状态随之而定 */
public class ProductSelectListener implements AdapterView.OnItemSelectedListener {
	private final CashMaintain screen;

	public ProductSelectListener(CashMaintain screen) {
		this.screen = screen;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		screen.selectProduct(position);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
