package com.android.dazhihui.trade.f;

/** 交易菜单 */
public class MenuListClickListener {
	/** 预约取款表格的列名与字段，打开 CashBaoReserve 前设置 */
	static String[] columnTitles;
	static String[] columnKeys;
}
