/*
 * Reads big-endian fields in order from a wrapped byte array, which is ByteBuffer's default order;
 * reading past the end throws BufferUnderflowException.
 */
package com.android.dazhihui.net;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** 按顺序读取应答帧的字段，格式同 ProtocolRequest */
public class PacketReader {
	private final ByteBuffer buffer;

	public PacketReader(byte[] data) {
		buffer = ByteBuffer.wrap(data);
	}

	public int readByte() {
		return buffer.get();
	}

	public int readShort() {
		return buffer.getShort();
	}

	public int readInt() {
		return buffer.getInt();
	}

	public long readLong() {
		return buffer.getLong();
	}

	public float readFloat() {
		return buffer.getFloat();
	}

	public String readString() {
		// The length prefix is masked to an unsigned value from 0 to 65535, while readShort itself
		// returns a signed value.
		byte[] data = new byte[buffer.getShort() & 0xFFFF];
		buffer.get(data);
		return new String(data, StandardCharsets.UTF_8);
	}
}
