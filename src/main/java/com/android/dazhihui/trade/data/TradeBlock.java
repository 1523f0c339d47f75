package com.android.dazhihui.trade.data;

/** 一块交易数据 */
public class TradeBlock {
	private final byte[] data;

	public TradeBlock(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
