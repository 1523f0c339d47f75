package com.android.dazhihui.trade.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 交易请求与表格显示的公用方法 */
public class TradeHelper {
	/** 登录后服务器给出的会话号（0 为未登录），每个请求都带上 */
	public static int session;
	/** 登录得到的股东账号，每行为 {市场代码 1021, 股东账号 1019, 标志 1200} */
	public static String[][] accounts = new String[0][];

	public static TradeResponse createRequest(String functionId) {
		TradeResponse request = new TradeResponse(functionId);
		if (session != 0) {
			request.put("session", session);
		}
		return request;
	}

	/** 今天的日期 yyyyMMdd */
	public static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	/** 表格各列文字的颜色：首列黄色，其余白色 */
	public static int getColor(int column) {
		return column == 0 ? 0xFFFFFF00 : 0xFFFFFFFF;
	}
}
