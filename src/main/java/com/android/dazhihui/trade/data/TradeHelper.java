/*
 * Static helpers for trade screens: createRequest adds the login session to each new request, and
 * the other methods format dates, prices, colours and market names for tables and order
 * confirmations.
 */
package com.android.dazhihui.trade.data;

import android.graphics.Color;

import com.android.dazhihui.util.BitmapUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
		// Before login the session is 0 and the field is left out.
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
		return column == 0 ? Color.YELLOW : Color.WHITE;
	}

	/** 价格按小数位数 decimals（行情字段 3801）写出；位数未知（负数）或不是数时原样返回 */
	public static String formatPrice(String raw, int decimals) {
		try {
			// Rounding is HALF_UP: "12.345" with 2 decimals gives "12.35", and with -1 the text is
			// returned untouched.
			return decimals < 0 ? raw : new BigDecimal(raw.trim()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return raw;
		}
	}

	/** 用来计算和比较的价格：不是数时为 "0" */
	public static String normalizePrice(String price) {
		try {
			// Catching RuntimeException also turns null into "0", because trim then throws
			// NullPointerException; " 10.50 " gives "10.50".
			return new BigDecimal(price.trim()).toPlainString();
		} catch (RuntimeException e) {
			return "0";
		}
	}

	/** 默认委托价：买入取卖一，卖出取买一，其他取最新价；为 0 时依次改取最新价、昨收 */
	public static String pickDefaultPrice(String action, String buy1, String sell1, String latest, String prevClose) {
		// For "买入" with sell1 "0", latest "10.20" and prevClose "10.00", the fallback picks 10.20;
		// if latest were also 0, prevClose would be returned without a check.
		String price = action.indexOf('买') >= 0 ? sell1 : action.indexOf('卖') >= 0 ? buy1 : latest;
		if (!(BitmapUtil.parseDouble(price) > 0)) {
			price = latest;
		}
		return BitmapUtil.parseDouble(price) > 0 ? price : prevClose;
	}

	/** 委托确认时的行情提示：quote[2] 最新价、[3] 昨收，委托价偏离最新价（无成交时为昨收）的幅度，及 quote[1]（6001）的提示 */
	public static String buildQuoteHint(String[] quote, String price) {
		double base = BitmapUtil.parseDouble(quote[2]) > 0 ? BitmapUtil.parseDouble(quote[2]) : BitmapUtil.parseDouble(quote[3]);
		StringBuilder hint = new StringBuilder("\n\t\t最新价").append(quote[2]).append("，昨收").append(quote[3]);
		if (base > 0) {
			// Latest 10.00 and price 10.50 give (10.50 - 10.00) * 100 / 10.00 = 5.00%; when there
			// is no positive base, the deviation is left out.
			hint.append(String.format("，委托价偏离%.2f%%", (BitmapUtil.parseDouble(price) - base) * 100 / base));
		}
		if (quote[1] != null) {
			hint.append("\n\t\t").append(quote[1]);
		}
		return hint.toString();
	}

	/** 市场名称：2 深圳，3 上海，其他照写代码 */
	public static String getMarketName(String market) {
		return "2".equals(market) ? "深圳" : "3".equals(market) ? "上海" : market;
	}
}
