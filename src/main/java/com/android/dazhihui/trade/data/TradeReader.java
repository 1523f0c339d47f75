/*
 * Reads and writes sync frames of type 1902 and decodes trade frame bytes in place. The
 * no-argument constructor starts a writer whose getBytes prepends the zero flag byte; the
 * byte-array constructor parses a reply that has already been decoded.
 */
package com.android.dazhihui.trade.data;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.ProtocolRequest;

import java.util.Arrays;
import java.util.Vector;

/**
 * 交易数据的还原，以及自选股同步（1902）数据的读写。1902 的数据为首字节 0 加各字段（格式同 ProtocolRequest）：
 * 请求为账号、密码、int 操作、代码表；应答为 int 结果（0 成功）、说明、代码表（short 个数加各代码）。
 */
public class TradeReader {
	static final byte KEY = 0x5A;

	private final ProtocolRequest writer = new ProtocolRequest(1902);
	/**
	 * Stays at -1 until a reply is read, so a writer instance never reports success.
	 */
	private int result = -1;
	private String[] codes;

	/** 写请求 */
	public TradeReader() {
	}

	/** 读已还原的应答 */
	public TradeReader(byte[] data) {
		PacketReader reader = new PacketReader(data);
		reader.readByte();
		result = reader.readInt();
		// The explanation text is read only to move past it and is then discarded.
		reader.readString();
		codes = new String[reader.readShort()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = reader.readString();
		}
	}

	public boolean isSuccess() {
		return result == 0;
	}

	public String[] getCodes() {
		return codes;
	}

	public void addString(String text) {
		writer.writeString(text);
	}

	public void addInt(int value) {
		writer.writeInt(value);
	}

	/** 代码表：short 个数加各代码（空表与 addString("") 相同） */
	public void addStrings(String[] texts) {
		writer.writeCodes(new Vector<String>(Arrays.asList(texts)));
	}

	public byte[] getBytes() {
		byte[] fields = writer.getBytes();
		byte[] data = new byte[fields.length + 1];
		System.arraycopy(fields, 0, data, 1, fields.length);
		return data;
	}

	/**
	 * 还原服务器发来的交易数据：首字节 1 表示其余各字节与密钥异或过，还原后首字节为 0；已还原的数据不变。
	 */
	public static void decode(byte[] data) {
		if (data == null || data.length == 0 || data[0] != 1) {
			return;
		}
		// Clearing the flag means a repeated call leaves the data unchanged.
		data[0] = 0;
		for (int i = 1; i < data.length; i++) {
			data[i] ^= KEY;
		}
	}
}
