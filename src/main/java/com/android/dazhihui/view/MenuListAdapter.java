/*
 * Turns the first row of two parallel 2-D arrays into list rows: position p shows items[0][p]
 * above descriptions[0][p].
 */
package com.android.dazhihui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** 设置列表：每行为一项的名称和它的说明 */
class MenuListAdapter extends BaseAdapter {
	private final MainMenuScreen screen;
	private final String[][] items;
	private final String[][] descriptions;

	MenuListAdapter(MainMenuScreen screen, String[][] items, String[][] descriptions) {
		this.screen = screen;
		this.items = items;
		this.descriptions = descriptions;
	}

	public int getCount() {
		// The count comes from items[0] alone, so descriptions[0] must be at least as long.
		return items[0].length;
	}

	public Object getItem(int position) {
		return items[0][position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call; convertView is not reused.
		TextView row = new TextView(screen);
		row.setText(items[0][position] + "\n" + descriptions[0][position]);
		row.setTextColor(0xFFFFFFFF);
		row.setPadding(16, 8, 16, 8);
		return row;
	}
}
