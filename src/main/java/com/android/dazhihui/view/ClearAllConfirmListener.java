/*
 * Confirm handler for clear-all: it first runs the browse-clear steps through super, which also
 * refreshes the shortcuts, and then drops the trade login info, session and accounts.
 */
package com.android.dazhihui.view;

import android.content.DialogInterface;

import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.trade.data.TradeHelper;

/** 清除自选列表、最新浏览，以及交易的账户、密码与登录状态 */
class ClearAllConfirmListener extends ClearBrowseConfirmListener {
	ClearAllConfirmListener(MainMenuScreen screen) {
		super(screen);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		TradeConstants.loginInfo = null;
		// HomeGridClickListener treats session 0 as logged out and sends 委托交易 to the login screen.
		TradeHelper.session = 0;
		TradeHelper.accounts = new String[0][];
	}
}
