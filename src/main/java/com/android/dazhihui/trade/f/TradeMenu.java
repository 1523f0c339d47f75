/*
 * Builds the trade menu screen.
 */
package com.android.dazhihui.trade.f;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.widget.CustomTitle;
import com.shanghaizq.dzh.R;

/** 交易菜单：列出当前交易类型的各项功能 */
public class TradeMenu extends WindowsManager {
	@Override
	public void initScreen() {
		setContentView(R.layout.trade_menu);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle(TradeLogin.tradeType == 1 ? "融资融券" : "普通交易");
		ListView list = (ListView) findViewById(R.id.trade_menu_list);
		// Both items() and the click listener read TradeLogin.tradeType, so list order matches the
		// click mapping while that value stays the same.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MenuListClickListener.items()));
		list.setOnItemClickListener(new MenuListClickListener(this));
	}
}
