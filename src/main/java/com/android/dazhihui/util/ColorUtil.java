/*
 * Formats integer prices scaled by 10^decimals, and picks red, green or white by comparing a price
 * with the previous close, either as scaled ints or as strings parsed through BitmapUtil.
 */
package com.android.dazhihui.util;

import android.graphics.Color;

import java.math.BigDecimal;

/** 行情数字的显示与颜色：整数价格为放大了 10 的 decimals 次方的值 */
public class ColorUtil {
	public static final int UP = Color.RED;
	public static final int DOWN = Color.GREEN;
	public static final int FLAT = Color.WHITE;

	public static String formatPrice(int price, int decimals) {
		// Example: price 1234 with decimals 2 gives "12.34".
		return BigDecimal.valueOf(price, decimals).toPlainString();
	}

	/** 涨红跌绿，平盘白色 */
	public static int getUpDownColor(int price, int lastClose) {
		return price > lastClose ? UP : price < lastClose ? DOWN : FLAT;
	}

	/** 涨幅，以万分之一为单位 */
	public static long getChangeRate(int price, int lastClose) {
		// Example: price 1100 and lastClose 1000 give 100 × 10000 / 1000 = 1000, meaning 10.00%.
		// Integer division truncates toward zero, and a lastClose of 0 throws ArithmeticException.
		return (price - lastClose) * 10000L / lastClose;
	}

	/** 涨幅，两位小数加 % */
	public static String formatChangeRate(int price, int lastClose) {
		// The value 1000 with scale 2 becomes "10.00%".
		return BigDecimal.valueOf(getChangeRate(price, lastClose), 2).toPlainString() + "%";
	}

	public static String formatChange(int price, int lastClose, int decimals) {
		return formatPrice(price - lastClose, decimals);
	}

	/** 价格与参考价（昨收）相比：高为红，低为绿，相同为白 */
	public static int getColor(String value, String reference) {
		// Text that cannot be parsed counts as 0, so a missing reference paints any positive value
		// red.
		double diff = BitmapUtil.parseDouble(value) - BitmapUtil.parseDouble(reference);
		return diff > 0 ? UP : diff < 0 ? DOWN : FLAT;
	}
}
