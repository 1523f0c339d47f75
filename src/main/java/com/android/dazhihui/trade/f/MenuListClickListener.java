/*
 * Drives the trade menu. items() lists either the five cash items or one title per margin mark,
 * depending on TradeLogin.tradeType. onItemClick maps the tapped position back through the same
 * choice. For margin trading it opens MarEntrust with the mark at that position. For cash items it
 * opens the matching screen, setting any static table columns first.
 */
package com.android.dazhihui.trade.f;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.TradeLogin;

/** 交易菜单：按所选项打开对应界面并传入它读取的参数 */
public class MenuListClickListener implements AdapterView.OnItemClickListener {
	/** 普通交易的各项 */
	static final String[] CASH_ITEMS = { "现金宝信息查询", "设置保留额度", "协议状态设置", "现金宝解约", "预约取款" };
	/** 预约取款表格的列名与字段，打开 CashBaoReserve 前设置 */
	static String[] columnTitles;
	/**
	 * Static so that CashBaoReserve can read them after being started; they keep the last values
	 * set here.
	 */
	static String[] columnKeys;

	private final WindowsManager screen;

	public MenuListClickListener(WindowsManager screen) {
		this.screen = screen;
	}

	/** 菜单各项的名称：普通交易为现金宝各项，融资融券为各项委托业务 */
	static String[] items() {
		if (TradeLogin.tradeType != 1) {
			return CASH_ITEMS;
		}
		// Titles are built in MARKS order, so list position i corresponds to MarginLabels.MARKS[i]
		// in onItemClick.
		String[] titles = new String[MarginLabels.MARKS.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = MarginLabels.getTitle(MarginLabels.MARKS[i]);
		}
		return titles;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle extras = new Bundle();
		if (TradeLogin.tradeType == 1) {
			extras.putInt("margin_trading_mark", MarginLabels.MARKS[position]);
			screen.startScreen(MarEntrust.class, extras);
			return;
		}
		// Positions follow CASH_ITEMS order; the default branch covers position 4, 预约取款.
		switch (position) {
		case 0:
			extras.putInt("screenId", 3157);
			screen.startScreen(CashInquires.class, extras);
			break;
		case 1:
			screen.startScreen(CashLimit.class);
			break;
		case 2:
			screen.startScreen(CashMaintain.class);
			break;
		case 3:
			extras.putInt("screenId", 3158);
			screen.startScreen(CashCancel.class, extras);
			break;
		default:
			// The columns are set before startScreen so the reserve screen finds them when it
			// builds its table; titles and keys pair up by index.
			columnTitles = new String[] { "产品名称", "产品代码", "预约方式" };
			columnKeys = new String[] { "1091", "1090", "1800" };
			extras.putInt("id_Mark", 0);
			extras.putString("name_Mark", CASH_ITEMS[4]);
			screen.startScreen(CashBaoReserve.class, extras);
		}
	}
}
