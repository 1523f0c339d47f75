package com.android.dazhihui.view;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeHelper;

/** 首页宫格：按所点格的名称打开对应的页面；代码中没有去处的格不做什么 */
class HomeGridClickListener implements AdapterView.OnItemClickListener {
	final MainMenuScreen screen;

	HomeGridClickListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String title = (String) parent.getItemAtPosition(position);
		if (title.equals("我的自选")) {
			screen.showHomePage();
		} else if (title.equals("系统设定")) {
			screen.showSettingsPage();
		} else if (title.equals("委托交易") && TradeHelper.session == 0) {
			screen.startScreen(TradeLogin.class);
		}
	}
}
