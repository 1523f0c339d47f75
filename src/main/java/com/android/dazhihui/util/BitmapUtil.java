package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** 图片工具 */
public class BitmapUtil {
	/** 把图片资源画成 width x height 的位图 */
	public static Bitmap decodeScaled(Resources res, int id, int width, int height) {
		Drawable drawable = res.getDrawable(id, null);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
