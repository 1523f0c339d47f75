/*
 * List adapter over rows of field maps. Each row is shown as one text line of market name, code
 * and name separated by two spaces, and convertView is reused when it is already a TextView.
 */
package com.android.dazhihui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.trade.data.TradeHelper;

import java.util.List;
import java.util.Map;

/** 代码查询结果列表（同一代码在几个市场时供选择）：每行为市场、代码（1036）与名称（1037） */
public class ResultListAdapter extends BaseAdapter {
	private final List rows;
	private final Context context;

	public ResultListAdapter(List rows, Context context) {
		this.rows = rows;
		this.context = context;
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		Map row = (Map) rows.get(position);
		// For example, fields 1021 "3", 1036 "600000" and 1037 a name give "上海  600000  name"; an
		// unknown market code is shown as the code itself.
		view.setText(TradeHelper.getMarketName((String) row.get("1021")) + "  " + row.get("1036") + "  " + row.get("1037"));
		view.setPadding(24, 24, 24, 24);
		return view;
	}
}
