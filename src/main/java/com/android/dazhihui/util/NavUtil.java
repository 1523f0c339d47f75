/*
 * Keeps two comma-joined code lists in LocalStore under fixed keys. One is the watch list mirrored
 * in Constants.freeStockCodes: setFreeStocks replaces the in-memory list, saveFreeStocks writes
 * it, and loadFreeStocks reads it back. The other is a list of recent codes that addRecentCode
 * appends to. The class also holds small text and URL helpers, and opens a URL with an ACTION_VIEW
 * intent.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.dazhihui.Constants;
import com.android.dazhihui.storage.LocalStore;

import java.util.Arrays;
import java.util.Collections;

/** 打开网页，自选股（Constants.freeStockCodes）与最新浏览的代码，两者以逗号相隔保存在 LocalStore */
public class NavUtil {
	static final String FREE_STOCKS = "FREE_STOCKS";
	static final String RECENT_CODES = "RECENT_CODES";

	/** 去掉首尾空白，null 变为空串 */
	public static String normalize(String text) {
		return text == null ? "" : text.trim();
	}

	/** 网址不需附加参数，原样返回 */
	public static String buildUrl(String url) {
		return url;
	}

	/** 用浏览器打开网址；title 与 extras 这里不用 */
	public static void openWebPage(Context context, String title, String url, Bundle extras) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 记下浏览过的代码，已有的不再重复 */
	public static void addRecentCode(String code) {
		LocalStore store = new LocalStore();
		String recent = store.getString(RECENT_CODES);
		// Example: stored "600000,000001" with code "000001" is left unchanged, while code
		// "600519" gives "600000,000001,600519". On an empty store the first code is stored alone,
		// without a comma.
		if (!Arrays.asList(split(recent)).contains(code)) {
			store.putString(RECENT_CODES, recent.length() == 0 ? code : recent + "," + code);
		}
	}

	public static void clearRecentCodes() {
		new LocalStore().putString(RECENT_CODES, "");
	}

	/** 以 codes 取代自选股（null 为空表） */
	public static void setFreeStocks(String[] codes) {
		Constants.freeStockCodes.clear();
		if (codes != null) {
			// Codes are added in order, and duplicates are kept.
			Collections.addAll(Constants.freeStockCodes, codes);
		}
	}

	public static void saveFreeStocks() {
		// Writes the current in-memory list; call setFreeStocks or change the list first.
		new LocalStore().putString(FREE_STOCKS, String.join(",", Constants.freeStockCodes));
	}

	public static void loadFreeStocks() {
		setFreeStocks(split(new LocalStore().getString(FREE_STOCKS)));
	}

	private static String[] split(String text) {
		// Empty text gives an empty array instead of String.split's single empty element, so an
		// empty store loads as an empty list.
		return text.length() == 0 ? new String[0] : text.split(",");
	}
}
