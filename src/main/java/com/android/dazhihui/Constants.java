/*
 * Holds process-wide static state that screens share: screen metrics, the server address, list and
 * refresh settings, the selected stock and the server clock. load fills it from the display
 * metrics, LocalStore and the server.properties asset. WindowsManager.onCreate calls load for each
 * screen it creates, so the settings are re-read every time, while the server address is read only
 * while it is still unset.
 */
package com.android.dazhihui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.android.dazhihui.storage.LocalStore;
import com.android.dazhihui.util.NavUtil;

import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/** 全局参数：屏幕尺寸、服务器地址、列表参数与用户设置 */
public class Constants {
	/** 交易表格每次请求的条数 */
	public static int tradePageSize = 20;
	/** 请求超时秒数 */
	public static int requestTimeout = 15;

	/** 服务器地址，启动时从 assets/server.properties 读取 */
	public static String serverHost;
	/**
	 * Port paired with serverHost; it stays 0 until load reads the asset successfully.
	 */
	public static int serverPort;

	public static int screenWidth;
	public static int screenHeight;
	public static int displayHeight;
	public static float scale;
	/** 标题栏、底部按钮栏、任务栏、行情表头与表格行的高度（像素） */
	public static int titleHeight;
	public static int bottomBarHeight;
	public static int taskBarHeight;
	public static int tableHeaderHeight;
	public static int tableRowHeight;
	/** 首页上部区域 */
	public static ViewRect headerRect;
	/** 行情表 0 只显示表头，1 展开 */
	public static int tableStretch;
	/** 行情表最多的行数 */
	public static int maxListCount = 100;
	/** 快捷栏的格数 */
	public static int[] shortcutIds = new int[4];

	/** 资金流向的背景图 */
	public static Bitmap flowBgBitmap;
	public static Bitmap flowBgDownBitmap;
	public static int flowBgWidth = 120;
	public static int flowBgHeight = 60;

	/** 自选股代码 */
	public static final Vector<String> freeStockCodes = new Vector<String>();
	/** 点选的股票与它所在的代码表 */
	public static String selectedCode;
	public static String selectedName;
	public static int selectedIndex;
	public static String[] stockCodeList;
	/** 服务器时间 */
	public static int serverHour;
	public static int serverMinute;
	public static int serverSecond;

	/** 用户设置（保存在 LocalStore）：列表、分时、K 线刷新秒数，开机页，F10 方式，实时解盘弹出，短信预警 */
	public static int listRefreshInterval;
	public static int minuteRefreshInterval;
	public static int klineRefreshInterval;
	public static int defaultScreen;
	public static int f10Mode;
	public static int autoPopupMode;
	public static int smsChoice;
	/** 超赢股票池各项提示是否弹出（1 不弹出） */
	public static byte[] popupFlags = new byte[3];

	public static Object mainMenuCache;
	public static final ScreenState screenState = new ScreenState();

	/** 切换界面的状态 */
	public static class ScreenState {
		public boolean pending;
	}

	public static boolean isDebug() {
		return false;
	}

	// 读取屏幕尺寸、保存的设置与自选股和服务器地址，地址已设置时保留
	static void load(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		displayHeight = metrics.heightPixels;
		scale = metrics.density;
		// All four heights share one value of 36 density-independent units; for example, density
		// 1.5 gives (int)(36 * 1.5) = 54 pixels each.
		titleHeight = bottomBarHeight = tableHeaderHeight = tableRowHeight = (int) (36 * scale);
		// Constructing LocalStore with a Context also sets the static preferences that the
		// no-argument LocalStore constructor depends on.
		LocalStore store = new LocalStore(context);
		// Each getInt falls back to its default when the key was never saved; for example, a fresh
		// install refreshes lists every 5 seconds and K-lines every 15.
		listRefreshInterval = store.getInt("LIST_REFRESH_INTERVAL", 5);
		minuteRefreshInterval = store.getInt("MINUTE_REFRESH_INTERVAL", 5);
		klineRefreshInterval = store.getInt("KLINE_REFRESH_INTERVAL", 15);
		defaultScreen = store.getInt("DEFAULT_SCREEN", 0);
		f10Mode = store.getInt("F10_MODE", 0);
		autoPopupMode = store.getInt("AUTO_POPUP_MODE", 0);
		smsChoice = store.getInt("SMSMESSAGEBOX_CHOICE", 0);
		tableStretch = store.getInt("TABLE_STRETCH", 1);
		NavUtil.loadFreeStocks();
		// A non-null host means an earlier load already succeeded, so the asset is not parsed
		// again; a failed read leaves the host null and the next load retries.
		if (serverHost != null) {
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("server.properties")) {
			properties.load(in);
		} catch (Exception e) {
			// If the asset is missing or unreadable, the address stays unset and the method
			// returns without raising anything.
			return;
		}
		serverHost = properties.getProperty("host");
		serverPort = Integer.parseInt(properties.getProperty("port").trim());
	}
}
