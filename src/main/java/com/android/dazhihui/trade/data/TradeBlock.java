/*
 * Pairs a function id with a byte array held by reference; the one-argument constructor uses
 * 21000, the ordinary trade frame type.
 */
package com.android.dazhihui.trade.data;

/** 一块交易数据；功能号为其帧的类型（21000 交易，1902 自选股同步） */
public class TradeBlock {
	private final int functionId;
	private final byte[] data;

	public TradeBlock(byte[] data) {
		this(21000, data);
	}

	public TradeBlock(int functionId, byte[] data) {
		this.functionId = functionId;
		this.data = data;
	}

	public int getFunctionId() {
		return functionId;
	}

	public byte[] getData() {
		return data;
	}
}
