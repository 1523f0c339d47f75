/*
 * Grid adapter that builds a new white, centred text cell for each position, with the icon at that
 * position drawn above the title. getCount follows titles, so icons needs at least as many
 * entries. The setters replace the arrays and notify the grid to redraw.
 */
package com.android.dazhihui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** 宫格菜单：每格一个图标和它的名称（style 0 快捷栏，1 首页宫格，两者画法相同） */
public class MenuAdapter extends BaseAdapter {
	private final Context context;
	private Integer[] icons;
	private String[] titles;

	public MenuAdapter(Context context, int style, Integer[] icons, String[] titles) {
		this.context = context;
		this.icons = icons;
		this.titles = titles;
	}

	public void setIcons(Integer[] icons) {
		this.icons = icons;
		notifyDataSetChanged();
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		notifyDataSetChanged();
	}

	/** 一格的高度（像素） */
	public int getItemSize() {
		// The height is 72 density-independent units, for example 144 pixels at density 2; getView
		// uses half of it, 72 pixels in that case, for the icon's square bounds.
		return (int) (72 * context.getResources().getDisplayMetrics().density);
	}

	public int getCount() {
		return titles.length;
	}

	/** 该格的名称 */
	public Object getItem(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call creates a fresh cell.
		TextView cell = new TextView(context);
		cell.setText(titles[position]);
		cell.setTextColor(0xFFFFFFFF);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemSize()));
		Drawable icon = context.getResources().getDrawable(icons[position], null);
		int size = getItemSize() / 2;
		icon.setBounds(0, 0, size, size);
		cell.setCompoundDrawables(null, icon, null, null);
		return cell;
	}
}
