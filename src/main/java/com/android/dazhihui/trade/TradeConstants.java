package com.android.dazhihui.trade;

/** 交易登录的公用数据 */
public class TradeConstants {
	/** 最近一次交易登录的 {资金账号, 密码} */
	public static String[] loginInfo;
	/** 自选股同步时本地的自选股代码 */
	public static String[] mineCodes;
}
