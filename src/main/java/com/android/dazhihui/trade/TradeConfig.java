package com.android.dazhihui.trade;

/** 券商配置 */
public class TradeConfig {
	/** 券商代码，首个为本券商 */
	public static String[] brokerCodes = { "8001" };
}
