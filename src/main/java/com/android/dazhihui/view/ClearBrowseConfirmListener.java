/*
 * Empties the watch list in memory and in LocalStore, clears the recent codes, and then asks the
 * screen to redraw its shortcuts.
 */
package com.android.dazhihui.view;

import android.content.DialogInterface;

import com.android.dazhihui.Constants;
import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.util.NavUtil;

/** 清除自选列表与最新浏览，并刷新行情表 */
class ClearBrowseConfirmListener implements DialogInterface.OnClickListener {
	final MainMenuScreen screen;

	ClearBrowseConfirmListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		Constants.freeStockCodes.clear();
		TradeConstants.mineCodes = null;
		// Saving after the clear makes the empty list the stored one; without this, loadFreeStocks
		// would bring the old codes back.
		NavUtil.saveFreeStocks();
		NavUtil.clearRecentCodes();
		screen.refreshShortcuts();
	}
}
