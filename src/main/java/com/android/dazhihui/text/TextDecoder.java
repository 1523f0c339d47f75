/*
 * Keeps the bytes set most recently; decode builds the string with the platform charset, so
 * setData must come first, and release drops the bytes.
 */
package com.android.dazhihui.text;

import android.content.Context;

/** 服务器发来的文字：按平台默认编码还原为字符串 */
public class TextDecoder {
	private byte[] data;

	public TextDecoder(Context context) {
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String decode() {
		return new String(data);
	}

	public void release() {
		data = null;
	}
}
