/*
 * Shows quote rows as a fixed header above a vertical scroll of lines, each line made of
 * equal-width centred cells coloured one by one. setData only buffers rows, and nothing is drawn
 * until refresh. Tapping a line stores it as the selection, then calls the host's
 * openMinuteScreen. The most recently built instance is kept statically, so clearRows can empty it
 * from anywhere.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.Constants;
import com.android.dazhihui.ViewRect;
import com.android.dazhihui.WindowsManager;

import java.util.Vector;

/** 首页的行情表：表头与带颜色的数据行；点击一行即选中并通知界面 openMinuteScreen */
public class TableLayout extends LinearLayout {
	/**
	 * getCodes reads index 4 of every row, so each row needs at least five cells.
	 */
	static final int CODE_COLUMN = 4;

	/**
	 * Set in the constructor, so each new table replaces the previous one here.
	 */
	private static TableLayout current;

	private final LinearLayout header;
	private final LinearLayout body;
	private final ScrollView scroll;
	private final Vector<String[]> rows = new Vector<String[]>();
	private final Vector<int[]> rowColors = new Vector<int[]>();
	/**
	 * Index into rows, -1 when nothing is selected; resetData sets it back.
	 */
	private int selection = -1;
	/** 最多保留的行数 */
	private int capacity = Integer.MAX_VALUE;
	/** 表格的区域（setRect），applyLayout 按它安排数据区的高度 */
	private ViewRect rect;

	public TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFF000000);
		header = new LinearLayout(context);
		header.setBackgroundColor(0xFF404040);
		addView(header);
		body = new LinearLayout(context);
		body.setOrientation(VERTICAL);
		scroll = new ScrollView(context);
		scroll.addView(body);
		addView(scroll);
		current = this;
	}

	public void setHeaders(String[] titles) {
		header.removeAllViews();
		for (int col = 0; col < titles.length; col++) {
			// Header text starts white; setSortColumn recolours it later.
			header.addView(cell(titles[col], 0xFFFFFFFF, Constants.tableHeaderHeight));
		}
	}

	/** 清除当前表格的数据 */
	public static void clearRows() {
		if (current != null) {
			current.resetData();
		}
	}

	public void resetData() {
		rows.clear();
		rowColors.clear();
		selection = -1;
		// Unlike setData, resetData redraws at once.
		refresh();
	}

	/** 各行数据与颜色；为 null 的行略去 */
	public void setData(int firstFill, String[][] cells, int[][] colors) {
		rows.clear();
		rowColors.clear();
		// Stops once capacity rows are kept, so rows after the limit are ignored.
		for (int i = 0; i < cells.length && rows.size() < capacity; i++) {
			// Rows are kept by reference, together with the colour array at the same index.
			// Example: three rows, with row 1 starting with null and capacity 10, keep rows 0 and
			// 2. A row array that is itself null would throw here.
			if (cells[i][0] != null) {
				rows.add(cells[i]);
				rowColors.add(colors[i]);
			}
		}
	}

	public void refresh() {
		body.removeAllViews();
		for (int i = 0; i < rows.size(); i++) {
			LinearLayout line = new LinearLayout(getContext());
			for (int col = 0; col < rows.get(i).length; col++) {
				line.addView(cell(rows.get(i)[col], rowColors.get(i)[col], Constants.tableRowHeight));
			}
			// A final copy per line lets each listener remember its own row.
			final int row = i;
			line.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// The selection is stored before the host is told, so the host can read it
					// through getSelection.
					selection = row;
					((WindowsManager) getContext()).openMinuteScreen();
				}
			});
			body.addView(line);
		}
	}

	private TextView cell(String text, int color, int height) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setTextColor(color);
		cell.setSingleLine(true);
		cell.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 shares the line width equally among the cells.
		cell.setLayoutParams(new LayoutParams(0, height, 1));
		return cell;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Vector<String[]> getRows() {
		return rows;
	}

	/** 各行的代码 */
	public Vector<String> getCodes() {
		Vector<String> codes = new Vector<String>();
		for (String[] row : rows) {
			// A row shorter than five cells throws ArrayIndexOutOfBoundsException.
			codes.add(row[CODE_COLUMN]);
		}
		return codes;
	}

	public int getSelection() {
		return selection;
	}

	public void clearScroll() {
		scroll.scrollTo(0, 0);
	}

	public void setScrollRow(int row) {
		// Example: row 3 with a row height of 40 scrolls to y = 120. This assumes every line has
		// that same height.
		scroll.scrollTo(0, row * Constants.tableRowHeight);
	}

	/** 各列都居中，不另设对齐 */
	public void setColumnAligns(boolean[] aligns) {
	}

	/** 排序所依的列，表头以黄色标出 */
	public void setSortColumn(int column) {
		// Example: column 2 turns yellow and all others white; -1 turns every header white.
		for (int col = 0; col < header.getChildCount(); col++) {
			((TextView) header.getChildAt(col)).setTextColor(col == column ? 0xFFFFFF00 : 0xFFFFFFFF);
		}
	}

	public void setCapacity(int count) {
		capacity = count;
	}

	public void setRect(ViewRect rect) {
		this.rect = rect;
	}

	/** 数据区占满表格区域中表头以下的部分 */
	public void applyLayout() {
		if (rect != null) {
			// Example: a rect height of 400 with a header height of 30 gives the data area 370.
			// Nothing changes until setRect is given a non-null rect.
			scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rect.height - Constants.tableHeaderHeight));
		}
	}

	/** 回到首行 */
	public void resetLayout() {
		clearScroll();
	}

	/** 1 只显示表头，2 展开数据行 */
	public void setDisplayMode(int mode) {
		// Any mode other than 1 shows the data rows.
		scroll.setVisibility(mode == 1 ? GONE : VISIBLE);
	}
}
