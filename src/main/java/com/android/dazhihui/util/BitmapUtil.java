package com.android.dazhihui.util;

/** 数值工具 */
public class BitmapUtil {
	/** 文字转为数，不是数时为 0 */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
