/*
 * Steps either the price or the quantity field by a signed amount.
 */
package com.android.dazhihui.trade.f;

import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.util.BitmapUtil;

import java.text.DecimalFormat;

/** 加减按钮：价格按 priceFormat 的最小位、数量按一手（100）增减，不小于 0 */
class StepClickListener implements View.OnClickListener {
	private final MarEntrust entrust;
	private final boolean price;
	private final int sign;

	StepClickListener(MarEntrust entrust, boolean price, int sign) {
		this.entrust = entrust;
		this.price = price;
		this.sign = sign;
	}

	public void onClick(View v) {
		EditText edit = price ? entrust.priceEdit : entrust.operateNumEdit;
		// The price step is 10^(2 − length of priceFormat): "0.00" has length 4, so the step is
		// 0.01, and "0.000" gives 0.001.
		double step = price ? Math.pow(10, 2 - entrust.priceFormat.length()) : 100;
		// The result is clamped at 0, so a quantity of 50 minus 100 becomes 0.
		double value = Math.max(0, BitmapUtil.parseDouble(edit.getText().toString()) + sign * step);
		edit.setText(new DecimalFormat(price ? entrust.priceFormat : "0").format(value));
		edit.setSelection(edit.length());
	}
}
