/*
 * A trade table that keeps a window of consecutive records, numbered from firstIndex. Callers set
 * startIndex, response and cells through setters; refreshRows merges them into the window, and
 * onNextPage and onPreviousPage trim it back to MAX_ROWS from the far end. showRows rebuilds every
 * view from the vectors each time: column 0 goes in a locked column and the rest go beside it in a
 * horizontal scroller. rows, rowColors and rowData keep the same length and index order, with null
 * entries as gap placeholders. The latest instance is kept statically for clearRows and
 * stopLoading.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.data.TradeResponse;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 交易表格：表头，锁定的首列，带颜色的数据行；点击一行即选中并通知界面 onRowSelected，翻页按钮调用 onPageKey(2/3)。
 * 表格保留相邻各页的数据，行号从 firstIndex 起算。
 */
public class TableLayoutTrade extends LinearLayout {
	/** 表格最多保留的行数 */
	static final int MAX_ROWS = 50;
	static final int ROW_BACKGROUND = Color.BLACK;
	static final int SELECTED_BACKGROUND = 0xFF1E3C78;
	static final int HEADER_BACKGROUND = 0xFF404040;

	/**
	 * Set in the constructor, so a newer table replaces it.
	 */
	private static TableLayoutTrade current;

	private final LinearLayout lockedColumn;
	private final LinearLayout otherColumns;
	private final TextView status;
	private String[] headers = new String[0];
	private String lockedTitle;
	/**
	 * Pixel width for each column. setHeaders keeps it the same length as headers.
	 */
	private int[] widths = new int[0];
	private String emptyText;
	/**
	 * True until stopLoading; clearRows sets it back to true.
	 */
	private boolean loading = true;

	private final Vector<String[]> rows = new Vector<String[]>();
	private final Vector<int[]> rowColors = new Vector<int[]>();
	/** 各行在应答中的全部字段（setResponse 之后并入的行才有） */
	private final Vector<Hashtable<String, String>> rowData = new Vector<Hashtable<String, String>>();
	/**
	 * Record number of rows.get(0); the row at position p is record firstIndex + p.
	 */
	private int firstIndex;
	/**
	 * Only hasMoreRows reads it.
	 */
	private int totalCount;
	/**
	 * A position in rows, not a record number; -1 when nothing is selected.
	 */
	private int selected = -1;
	private String[] fieldKeys;
	private TradeResponse response;
	private int startIndex;
	private String[][] newCells;
	private int[][] newColors;

	public TableLayoutTrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(ROW_BACKGROUND);
		lockedColumn = new LinearLayout(context);
		lockedColumn.setOrientation(VERTICAL);
		otherColumns = new LinearLayout(context);
		otherColumns.setOrientation(VERTICAL);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.addView(otherColumns);
		LinearLayout both = new LinearLayout(context);
		both.addView(lockedColumn);
		both.addView(scroller);
		ScrollView body = new ScrollView(context);
		body.addView(both);
		// Height 0 with weight 1 lets the scroll body take the spare height, which keeps the
		// status line and the page bar at the bottom.
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		status = new TextView(context);
		status.setTextColor(Color.WHITE);
		addView(status);
		LinearLayout pageBar = new LinearLayout(context);
		pageBar.addView(pageButton(context, "上一页", 2));
		pageBar.addView(pageButton(context, "下一页", 3));
		addView(pageBar);
		current = this;
		// The first draw has no rows and loading is true, so the loading message is shown.
		showRows();
	}

	private Button pageButton(Context context, String text, final int key) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			// Key 2 is previous page and key 3 is next page, passed unchanged to the host.
			public void onClick(View view) {
				((WindowsManager) getContext()).onPageKey(key);
			}
		});
		return button;
	}

	/** 设置表头前清空表格框架 */
	public void initLayout() {
		// Clears the headers and the locked title but keeps the row data.
		setHeaders(new String[0]);
		lockedTitle = null;
	}

	public void setHeaders(String[] headers) {
		this.headers = headers;
		widths = new int[headers.length];
		// Every column is reset to 80dp until measureHeaders widens it.
		Arrays.fill(widths, dip(80));
		showRows();
	}

	/** 按表头文字的宽度调整各列宽度 */
	public void measureHeaders() {
		for (int i = 0; i < headers.length; i++) {
			// Example at density 1: a header measuring 100px gets 116px, while a 40px header keeps
			// the 80px minimum.
			widths[i] = Math.max(dip(80), (int) status.getPaint().measureText(headers[i]) + dip(16));
		}
		showRows();
	}

	/** 锁定的首列，title 为其表头 */
	public void setLockedColumn(String title) {
		lockedTitle = title;
		showRows();
	}

	/** 清除当前表格的全部数据，回到读取状态 */
	public static void clearRows() {
		if (current != null) {
			current.rows.clear();
			current.rowColors.clear();
			current.rowData.clear();
			current.firstIndex = 0;
			current.selected = -1;
			current.emptyText = null;
			current.loading = true;
			current.showRows();
		}
	}

	/** 当前表格结束读取状态 */
	public static void stopLoading() {
		if (current != null) {
			current.loading = false;
			current.showRows();
		}
	}

	public void resetSelection() {
		selected = -1;
		showRows();
	}

	public void setEmptyText(String text) {
		emptyText = text;
		showRows();
	}

	public void setTotalCount(int count) {
		totalCount = count;
	}

	/** 下一次 setData 的首行在全部记录中的序号 */
	public void setStartIndex(int index) {
		startIndex = index;
	}

	public void setFieldKeys(String[] keys) {
		fieldKeys = keys;
	}

	/** 下一次 setData 的数据行对应的应答；并入后各行保留其字段，见 getSelectedRowData */
	public void setResponse(TradeResponse response) {
		this.response = response;
	}

	public void setData(String[][] cells, int[][] colors) {
		newCells = cells;
		newColors = colors;
	}

	/** 把 setData 的数据并入表格：与已有各页相接时合并，否则替换 */
	public void refreshRows() {
		// setData must have been called first, and newColors needs at least as many entries as
		// newCells.
		int count = newCells.length;
		// The window is replaced when it is empty or when the new block neither touches nor
		// overlaps it. Example with firstIndex 20 and 20 rows (records 20 to 39): startIndex 40
		// with 20 rows is appended, startIndex 0 with 20 rows is prepended, but startIndex 41
		// replaces everything.
		if (rows.isEmpty() || startIndex > firstIndex + rows.size() || startIndex + count < firstIndex) {
			rows.clear();
			rowColors.clear();
			rowData.clear();
			firstIndex = startIndex;
		}
		// Pads the front with null placeholders until firstIndex equals startIndex. Example:
		// firstIndex 20 with startIndex 0 adds 20 nulls, which the loop below then overwrites.
		while (startIndex < firstIndex) {
			rows.add(0, null);
			rowColors.add(0, null);
			rowData.add(0, null);
			firstIndex--;
		}
		for (int i = 0; i < count; i++) {
			// at is the new row's position in the window: it overwrites a row already there or
			// appends one past the end.
			int at = startIndex - firstIndex + i;
			// Takes row i of the response when one is set, otherwise null.
			Hashtable<String, String> data = response == null ? null : response.getRowData(i);
			if (at < rows.size()) {
				rows.set(at, newCells[i]);
				rowColors.set(at, newColors[i]);
				rowData.set(at, data);
			} else {
				rows.add(newCells[i]);
				rowColors.add(newColors[i]);
				rowData.add(data);
			}
		}
		// New data removes any empty-table message.
		emptyText = null;
		showRows();
	}

	public int getRowCount() {
		return rows.size();
	}

	/** 向后翻页后去掉多出的首部行 */
	public void onNextPage() {
		// Example: 70 rows lose their first 20, and firstIndex grows by 20 to match.
		while (rows.size() > MAX_ROWS) {
			rows.remove(0);
			rowColors.remove(0);
			rowData.remove(0);
			firstIndex++;
		}
		// Positions have shifted, so the old selection would point at a different record.
		selected = -1;
		showRows();
	}

	/** 向前翻页后去掉多出的尾部行 */
	public void onPreviousPage() {
		// Trimming the tail leaves the front, and so firstIndex, unchanged.
		while (rows.size() > MAX_ROWS) {
			rows.remove(rows.size() - 1);
			rowColors.remove(rowColors.size() - 1);
			rowData.remove(rowData.size() - 1);
		}
		selected = -1;
		showRows();
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		// With no rows this gives firstIndex - 1.
		return firstIndex + rows.size() - 1;
	}

	public Vector<String[]> getRows() {
		return rows;
	}

	public boolean hasMoreRows() {
		// Example: firstIndex 20 with 30 rows and a total of 60 gives 50 < 60, so true.
		return getLastIndex() + 1 < totalCount;
	}

	/** 选中行在表格中的位置，未选中为 -1 */
	public int getSelectedRow() {
		return selected;
	}

	/** 选中行的全部字段（表格各列及应答中该行的其余字段） */
	public Hashtable<String, String> getSelectedRowData() {
		return getRowData(selected);
	}

	/** 默认行（首行）的全部字段 */
	public Hashtable<String, String> getDefaultRowData() {
		return getRowData(0);
	}

	private Hashtable<String, String> getRowData(int row) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		// -1 or any position outside the window gives an empty table.
		if (row < 0 || row >= rows.size()) {
			return data;
		}
		// Column values are stored under fieldKeys in order, stopping at whichever is shorter, the
		// keys or the row.
		for (int col = 0; fieldKeys != null && col < fieldKeys.length && col < rows.get(row).length; col++) {
			data.put(fieldKeys[col], rows.get(row)[col]);
		}
		if (rowData.get(row) != null) {
			// Response fields go in last, so they override column values stored under the same
			// key.
			data.putAll(rowData.get(row));
		}
		return data;
	}

	private void showRows() {
		lockedColumn.removeAllViews();
		otherColumns.removeAllViews();
		LinearLayout header = new LinearLayout(getContext());
		for (int col = 0; col < headers.length; col++) {
			// A locked title replaces the text of header 0.
			String text = col == 0 && lockedTitle != null ? lockedTitle : headers[col];
			TextView cell = cell(text, Color.WHITE, col, HEADER_BACKGROUND);
			if (col == 0) {
				lockedColumn.addView(cell);
			} else {
				header.addView(cell);
			}
		}
		otherColumns.addView(header);
		for (int i = 0; i < rows.size(); i++) {
			String[] values = rows.get(i);
			int[] colors = rowColors.get(i);
			int background = i == selected ? SELECTED_BACKGROUND : ROW_BACKGROUND;
			LinearLayout line = new LinearLayout(getContext());
			// Cells follow the header count: missing values show as empty and missing colours as
			// white, which also covers null placeholder rows.
			for (int col = 0; col < headers.length; col++) {
				String text = values != null && col < values.length && values[col] != null ? values[col] : "";
				int color = colors != null && col < colors.length ? colors[col] : Color.WHITE;
				TextView cell = cell(text, color, col, background);
				// Every cell gets the row listener, because each line is split between two
				// containers.
				cell.setOnClickListener(new RowClick(i));
				if (col == 0) {
					lockedColumn.addView(cell);
				} else {
					line.addView(cell);
				}
			}
			otherColumns.addView(line);
		}
		// emptyText takes priority over the loading text, and the status line shows only when
		// there are no rows and the message is not empty.
		String message = emptyText != null ? emptyText : loading ? "　　正在读取数据……" : "";
		status.setText(message);
		status.setVisibility(rows.isEmpty() && message.length() > 0 ? VISIBLE : GONE);
	}

	private TextView cell(String text, int color, int col, int background) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setTextColor(color);
		cell.setBackgroundColor(background);
		cell.setSingleLine(true);
		cell.setPadding(dip(4), 0, dip(4), 0);
		cell.setGravity(android.view.Gravity.CENTER_VERTICAL);
		// widths[col] exists for every col below headers.length, because setHeaders sizes both
		// together.
		cell.setLayoutParams(new LayoutParams(widths[col], dip(36)));
		return cell;
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private class RowClick implements OnClickListener {
		private final int row;

		RowClick(int row) {
			this.row = row;
		}

		public void onClick(View view) {
			// Redraws to highlight the chosen row before the host is told.
			selected = row;
			showRows();
			((WindowsManager) getContext()).onRowSelected();
		}
	}
}
