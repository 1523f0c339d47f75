/*
 * Builds a horizontally scrolling table as a vertical stack of row layouts. setHeaders clears
 * everything and puts a grey header row first. Each addRow then appends a black data row of
 * fixed-width cells with its own click listener. A row keeps the row height that was current when
 * it was added.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 表格：表头一行，其下逐行加入的数据行（可横向滚动）；点一行即调用该行的点击监听 */
public class TableLayoutGroup extends HorizontalScrollView {
	/** 一行：各列的值与证券代码 */
	public static class RowItem {
		public String[] values;
		public String code;
	}

	private final LinearLayout lines;
	/**
	 * Pixel height for data rows added from now on; rows already in the table keep their height.
	 */
	private int rowHeight;

	public TableLayoutGroup(Context context) {
		super(context);
		lines = new LinearLayout(context);
		lines.setOrientation(LinearLayout.VERTICAL);
		addView(lines);
		// Defaults to 40dp, converted to pixels by dip.
		rowHeight = dip(40);
	}

	/** 数据行的高度（像素） */
	public int getContentHeight() {
		return rowHeight;
	}

	public void setContentRowHeight(int height) {
		rowHeight = height;
	}

	/** 清空表格，只留表头 */
	public void setHeaders(String[] titles) {
		lines.removeAllViews();
		// The header row is fixed at 36dp. Because this call also removes every data row, call it
		// before adding rows.
		lines.addView(line(titles, 0xFF404040, dip(36)));
	}

	public void addRow(RowItem row, OnClickListener click) {
		// Only values are drawn; the row's code is not shown.
		View line = line(row.values, Color.BLACK, rowHeight);
		line.setOnClickListener(click);
		lines.addView(line);
	}

	private View line(String[] values, int background, int height) {
		LinearLayout line = new LinearLayout(getContext());
		line.setBackgroundColor(background);
		for (String value : values) {
			TextView cell = new TextView(getContext());
			cell.setText(value);
			cell.setTextColor(Color.WHITE);
			cell.setSingleLine(true);
			cell.setGravity(Gravity.CENTER_VERTICAL);
			// Every cell is 96dp wide, so the table is columns × 96dp wide; for example, 11
			// columns make 1056dp, which is why it scrolls sideways.
			line.addView(cell, new LinearLayout.LayoutParams(dip(96), height));
		}
		return line;
	}

	private int dip(int value) {
		// Truncates toward zero; for example, 40 at density 1.5 gives 60px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
