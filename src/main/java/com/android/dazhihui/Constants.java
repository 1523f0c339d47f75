package com.android.dazhihui;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.Properties;

/** 全局参数：屏幕尺寸、服务器地址与列表参数 */
public class Constants {
	/** 交易表格每次请求的条数 */
	public static int tradePageSize = 20;
	/** 请求超时秒数 */
	public static int requestTimeout = 15;

	/** 服务器地址，启动时从 assets/server.properties 读取 */
	public static String serverHost;
	public static int serverPort;

	public static int screenWidth;
	public static int screenHeight;
	public static int displayHeight;
	public static float scale;

	// 读取屏幕尺寸与服务器地址，地址已设置时保留
	static void load(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		displayHeight = metrics.heightPixels;
		scale = metrics.density;
		if (serverHost != null) {
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("server.properties")) {
			properties.load(in);
		} catch (Exception e) {
			return;
		}
		serverHost = properties.getProperty("host");
		serverPort = Integer.parseInt(properties.getProperty("port").trim());
	}
}
