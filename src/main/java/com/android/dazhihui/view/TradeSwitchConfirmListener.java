/*
 * Ends the current trading session by clearing the session and accounts, flips tradeType between
 * the two modes, and opens the login screen.
 */
package com.android.dazhihui.view;

import android.content.DialogInterface;

import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeHelper;

/** 退出当前的交易，改登另一种交易方式 */
class TradeSwitchConfirmListener implements DialogInterface.OnClickListener {
	private final MainMenuScreen screen;

	TradeSwitchConfirmListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		TradeHelper.session = 0;
		TradeHelper.accounts = new String[0][];
		// 1 becomes 0, and any other value becomes 1.
		TradeLogin.tradeType = TradeLogin.tradeType == 1 ? 0 : 1;
		screen.startScreen(TradeLogin.class);
	}
}
