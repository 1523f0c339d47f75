/*
 * Holds, in static state, the ordinary shareholder accounts used for collateral transfer, plus a
 * check of which trading login is active.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.trade.TradeLogin;

import java.util.ArrayList;

/** 融资融券的普通股东账号（12594 的应答），担保品划转的普通账号由此选出 */
public class MarginData {
	/**
	 * Shared by every screen and null until something assigns it, so readers must allow for null.
	 */
	public static ArrayList<MarginItem> items;

	/** 以融资融券登录 */
	public static boolean isCreditMode() {
		// 1 is the credit-trading mode; in the trade-type picker, index 1 is 融资融券.
		return TradeLogin.tradeType == 1;
	}

	/** 一个普通账号：1019 账号，1021 市场，1059 席位号，1020、1016，defaultFlag 为 "1" 时优先 */
	public static class MarginItem {
		public String account;
		public String marketCode;
		public String defaultFlag;
		public String value1020;
		public String value1016;
		public String seatNo;
	}
}
