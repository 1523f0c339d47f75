package com.android.dazhihui.util;

/** 行情文字的颜色 */
public class ColorUtil {
	/** 价格与参考价（昨收）相比：高为红，低为绿，相同为白 */
	public static int getColor(String value, String reference) {
		double diff = BitmapUtil.parseDouble(value) - BitmapUtil.parseDouble(reference);
		return diff > 0 ? 0xFFFF4040 : diff < 0 ? 0xFF20C040 : 0xFFFFFFFF;
	}
}
