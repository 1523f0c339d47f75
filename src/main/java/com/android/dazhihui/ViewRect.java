/*
 * Plain mutable rectangle in pixels, with its top-left corner at x, y and its size given as width
 * by height.
 */
package com.android.dazhihui;

/** 界面上的一块矩形区域（像素） */
public class ViewRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public ViewRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
