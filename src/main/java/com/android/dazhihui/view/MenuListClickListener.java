/*
 * Maps list positions to settings actions. Several open showSettingsDialog with a dialog type that
 * SettingsConfirmListener later acts on, positions 3 to 5 sync the watch list, and 11 asks for a
 * risk warning. Positions 0, 1, 9 and any others do nothing.
 */
package com.android.dazhihui.view;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.trade.TradeLogin;

/** 设置列表：按行打开设置对话框、同步自选股或请求风险提示；代码中没有去处的行不做什么 */
class MenuListClickListener implements AdapterView.OnItemClickListener {
	private final MainMenuScreen screen;

	MenuListClickListener(MainMenuScreen screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 2:
			screen.showSettingsDialog(6, "刷新频率");
			break;
		case 3:
		case 4:
		case 5:
			// 自选股同步、上传、下载用最近一次交易登录的账号，未登录时先登录
			if (TradeConstants.loginInfo == null) {
				screen.startScreen(TradeLogin.class);
			} else {
				// position - 3 turns positions 3, 4 and 5 into the sync kinds 0, 1 and 2.
				screen.sendStockSync(position - 3);
			}
			break;
		case 6:
			screen.showSettingsDialog(3, "默认开机页设置");
			break;
		case 7:
			screen.showSettingsDialog(2, "F10信息设置");
			break;
		case 8:
			screen.showSettingsDialog(1, "实时解盘弹出设置");
			break;
		case 10:
			screen.showSettingsDialog(0, "清除数据");
			break;
		case 11:
			screen.requestRiskWarning();
			break;
		default:
			break;
		}
	}
}
