/*
 * Builds trade request packets and reads trade replies, both held as one JSON object. A request
 * starts from a function id with an empty head, which put fills; getBytes then emits a zero byte
 * followed by the UTF-8 JSON. parse reverses this, and any failure gives a packet with code -1
 * instead of throwing. Callers therefore only need isSuccess and getMessage. Missing rows or keys
 * read as null, empty, 0 or an empty table.
 */
package com.android.dazhihui.trade.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 交易数据包：请求时按字段填写，应答时按行读取。数据为首字节 0 加 UTF-8 的 JSON：
 * {"func":功能号,"code":0 表示成功,"msg":错误信息,"head":{字段},"rows":[{字段}]}。
 */
public class TradeResponse {
	private final JSONObject packet;

	TradeResponse(JSONObject packet) {
		this.packet = packet;
	}

	/** 与 other 共用同一数据 */
	protected TradeResponse(TradeResponse other) {
		this(other.packet);
	}

	public TradeResponse(String functionId) {
		this(new JSONObject());
		try {
			packet.put("func", functionId);
			// put writes into this head object; a packet from parse has a head only if the reply
			// carried one, and put on a packet without one throws IllegalStateException.
			packet.put("head", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public TradeResponse put(String key, String value) {
		try {
			packet.getJSONObject("head").put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public TradeResponse put(String key, int value) {
		return put(key, String.valueOf(value));
	}

	public byte[] getBytes() {
		byte[] json = packet.toString().getBytes(StandardCharsets.UTF_8);
		// The new array starts zeroed, so copying from index 1 leaves the leading 0 byte; "{}"
		// becomes the three bytes 0, '{', '}'.
		byte[] data = new byte[json.length + 1];
		System.arraycopy(json, 0, data, 1, json.length);
		return data;
	}

	/** 解析已还原的数据；无法解析时得到一个失败的数据包 */
	public static TradeResponse parse(byte[] data) {
		try {
			// The first byte is skipped to match getBytes; null, empty or non-JSON input throws
			// here and falls into the failed packet below.
			return new TradeResponse(new JSONObject(new String(data, 1, data.length - 1, StandardCharsets.UTF_8)));
		} catch (Exception e) {
			JSONObject failed = new JSONObject();
			try {
				failed.put("code", -1).put("msg", "数据格式错误");
			} catch (JSONException never) {
			}
			return new TradeResponse(failed);
		}
	}

	public String getFunctionId() {
		return packet.optString("func", null);
	}

	public boolean isSuccess() {
		return packet.optInt("code", -1) == 0;
	}

	public String getMessage() {
		return packet.optString("msg", "");
	}

	public int getRowCount() {
		JSONArray rows = packet.optJSONArray("rows");
		return rows == null ? 0 : rows.length();
	}

	/** 包头字段的整数值，如 "1289" 总记录数；没有时为 0 */
	public int getInt(String key) {
		return toInt(packet.optJSONObject("head"), key);
	}

	public int getInt(int row, String key) {
		return toInt(getRow(row), key);
	}

	/** 第 row 行字段 key 的值；没有时为 null */
	public String getString(int row, String key) {
		JSONObject fields = getRow(row);
		// has is checked first because optString alone would turn a missing key into an empty
		// string.
		return fields == null || !fields.has(key) ? null : fields.optString(key);
	}

	/** 第 row 行的全部字段；没有该行时为空 */
	public Hashtable<String, String> getRowData(int row) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		JSONObject fields = getRow(row);
		for (Iterator<String> keys = fields == null ? null : fields.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			data.put(key, fields.optString(key));
		}
		return data;
	}

	private JSONObject getRow(int row) {
		JSONArray rows = packet.optJSONArray("rows");
		return rows == null ? null : rows.optJSONObject(row);
	}

	private static int toInt(JSONObject fields, String key) {
		if (fields == null) {
			return 0;
		}
		try {
			// A missing key reads as "0" and surrounding blanks are trimmed; text such as "12.5"
			// or a number past the int range gives 0.
			return Integer.parseInt(fields.optString(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return packet.toString();
	}
}
