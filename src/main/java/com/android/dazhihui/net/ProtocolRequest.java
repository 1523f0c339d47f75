/*
 * Accumulates one frame body in a growing byte buffer; NetRequest reads the type and bytes when it
 * is built.
 */
package com.android.dazhihui.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * 一个行情请求（一帧）的内容：按顺序写入的字段，高位在前；字符串为无符号短整数的字节数加 UTF-8。
 */
public class ProtocolRequest {
	private final int type;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public ProtocolRequest(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}

	public void writeShort(int value) {
		// write keeps only the low eight bits, so 0x1234 becomes 0x12 followed by 0x34.
		bytes.write(value >> 8);
		bytes.write(value);
	}

	public void writeInt(int value) {
		// Two shorts are written, high half first: 0x01020304 becomes 01 02 03 04.
		writeShort(value >> 16);
		writeShort(value);
	}

	public void writeString(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		writeShort(data.length);
		bytes.write(data, 0, data.length);
	}

	/** 代码表：short 个数，再逐个写代码 */
	public void writeCodes(Vector<String> codes) {
		writeCodesFrom(codes, 0);
	}

	/** 从第 start 个起的代码表 */
	public void writeCodesFrom(Vector<String> codes, int start) {
		// The count is size minus start and never below zero: 5 codes from start 2 write 3, and a
		// start past the end writes a count of 0 and no codes.
		writeShort(Math.max(0, codes.size() - start));
		for (int i = start; i < codes.size(); i++) {
			writeString(codes.elementAt(i));
		}
	}

	/** 释放缓冲；NetRequest 建立时已复制了内容 */
	public void release() {
		bytes.reset();
	}
}
