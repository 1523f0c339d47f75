package com.android.dazhihui.trade;

import com.android.dazhihui.WindowsManager;

/** 交易登录 */
public class TradeLogin extends WindowsManager {
	/** 交易类型：0 普通交易，1 融资融券 */
	public static int tradeType;
	/** 现金宝合约表格的列名与字段 */
	public static String[] cashFieldNames = { "产品名称", "产品代码", "合约编号", "保留额度", "保留日期", "协议状态" };
	public static String[] cashFieldKeys = { "1091", "1090", "1042", "1737", "1598", "1026" };
	/** 现金宝解约表格的列名与字段 */
	public static String[] cashCancelTitles = { "产品名称", "产品代码", "合约编号" };
	public static String[] cashCancelKeys = { "1091", "1090", "1042" };
}
