/*
 * Trade request helpers for the newer screens.
 */
package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.trade.data.TradeHelper;

/** 新版界面的交易请求工具：即 TradeHelper（股东账号、市场名称、价格格式），数据包为 TradePacket */
public class RequestBuilder extends TradeHelper {
	public static boolean isLoggedIn() {
		return session != 0;
	}

	/**
	 * The packet returned shares its data with the request from createRequest.
	 */
	public static TradePacket createPacket(String functionId) {
		return new TradePacket(createRequest(functionId));
	}
}
