package com.android.dazhihui.trade.data;

/** 交易数据的还原 */
public class TradeReader {
	static final byte KEY = 0x5A;

	/**
	 * 还原服务器发来的交易数据：首字节 1 表示其余各字节与密钥异或过，还原后首字节为 0；已还原的数据不变。
	 */
	public static void decode(byte[] data) {
		if (data == null || data.length == 0 || data[0] != 1) {
			return;
		}
		data[0] = 0;
		for (int i = 1; i < data.length; i++) {
			data[i] ^= KEY;
		}
	}
}
