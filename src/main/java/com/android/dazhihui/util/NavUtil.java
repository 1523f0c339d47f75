package com.android.dazhihui.util;

/** 界面之间传递数据的公用方法 */
public class NavUtil {
	/** 去掉首尾空白，null 变为空串 */
	public static String normalize(String text) {
		return text == null ? "" : text.trim();
	}
}
