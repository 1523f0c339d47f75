/*
 * Reacts to no status changes; the chosen status is read only when the modify request is built.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.AdapterView;

/** 合约状态下拉框；提交时直接读取所选状态，这里不另作处理 */
public class StatusSelectListener implements AdapterView.OnItemSelectedListener {
	public StatusSelectListener(CashMaintain screen) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
