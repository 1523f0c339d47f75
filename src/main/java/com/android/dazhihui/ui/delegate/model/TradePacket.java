/*
 * Trade packet type for the newer screens; parse wraps TradeResponse.parse, so invalid data still
 * gives a failed packet.
 */
package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.trade.data.TradeResponse;

/** 新版界面的交易数据包：即 TradeResponse（请求的字段，应答的各行） */
public class TradePacket extends TradeResponse {
	TradePacket(TradeResponse packet) {
		super(packet);
	}

	public static TradePacket parse(byte[] data) {
		return new TradePacket(TradeResponse.parse(data));
	}
}
