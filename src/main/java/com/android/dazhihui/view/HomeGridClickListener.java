/*
 * Handles a grid tap by the tapped item's text. The watch list and settings open pages on the
 * screen, trading opens the login screen when no session exists, and otherwise it opens a picker
 * of trading mode.
 */
package com.android.dazhihui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.f.TradeMenu;

/** 首页宫格：按所点格的名称打开对应的页面；代码中没有去处的格不做什么 */
class HomeGridClickListener implements AdapterView.OnItemClickListener {
	final MainMenuScreen screen;

	HomeGridClickListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter items must be Strings, or this cast fails.
		String title = (String) parent.getItemAtPosition(position);
		if (title.equals("我的自选")) {
			screen.showHomePage();
		} else if (title.equals("系统设定")) {
			screen.showSettingsPage();
		} else if (title.equals("委托交易") && TradeHelper.session == 0) {
			screen.startScreen(TradeLogin.class);
		} else if (title.equals("委托交易")) {
			// 已登录时先选交易方式：已登录的方式进入交易菜单，另一种询问是否切换
			new AlertDialog.Builder(screen).setItems(new String[] { "普通交易", "融资融券" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The picker index matches tradeType: 0 for 普通交易, 1 for 融资融券.
					if (which == TradeLogin.tradeType) {
						screen.startScreen(TradeMenu.class);
					} else {
						MainMenuScreen.showTradeSwitchDialog(screen);
					}
				}
			}).show();
		}
	}
}
