/*
 * Two static helpers: one renders a drawable resource into a new ARGB_8888 bitmap of a given size,
 * and one parses text to a double with 0 as the fallback.
 */
package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** 图片与数值工具 */
public class BitmapUtil {
	/** 把图片资源画成 width x height 的位图 */
	public static Bitmap decodeScaled(Resources res, int id, int width, int height) {
		Drawable drawable = res.getDrawable(id, null);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The bounds cover the whole bitmap, so the drawable is stretched to width × height
		// without keeping its aspect ratio.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 文字转为数，不是数时为 0 */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
