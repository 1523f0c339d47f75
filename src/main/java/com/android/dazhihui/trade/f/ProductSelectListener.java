package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.AdapterView;

/** 产品代码下拉框；所选合约随表格行的选择而定，这里不另作处理 */
public class ProductSelectListener implements AdapterView.OnItemSelectedListener {
	public ProductSelectListener(CashMaintain screen) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
