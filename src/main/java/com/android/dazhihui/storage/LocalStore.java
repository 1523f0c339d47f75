/*
 * Wraps the private preferences file named dzh. The handle is static, so every instance, including
 * those built without a Context, uses the file opened most recently.
 */
package com.android.dazhihui.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** 程序的本地存储（SharedPreferences），写入即保存 */
public class LocalStore {
	/** 最近打开的存储，供没有 Context 的地方（NavUtil）用无参构造使用 */
	private static SharedPreferences prefs;

	public LocalStore(Context context) {
		prefs = context.getSharedPreferences("dzh", Context.MODE_PRIVATE);
	}

	public LocalStore() {
	}

	public void putInt(String key, int value) {
		// apply updates memory at once and writes to disk in the background, so a following get
		// already sees the value.
		prefs.edit().putInt(key, value).apply();
	}

	public int getInt(String key, int otherwise) {
		return prefs.getInt(key, otherwise);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/** 没有时为空串 */
	public String getString(String key) {
		return prefs.getString(key, "");
	}

	/** 每次写入都已保存，不需再做什么 */
	public void close() {
	}
}
