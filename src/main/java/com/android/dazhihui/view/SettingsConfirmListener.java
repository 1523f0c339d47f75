/*
 * Applies the choice from a settings dialog according to the type fixed at construction. It reads
 * screen.selectedRadio, which SettingsRadioListener sets and SettingsCancelListener resets, writes
 * the matching Constants field, and mirrors it into screen.localStore.
 */
package com.android.dazhihui.view;

import android.content.DialogInterface;

import com.android.dazhihui.Constants;

/**
 * 确认设置对话框（showSettingsDialog 的类型）：0 清除数据（打开对话框 2 或 3），1 实时解盘弹出，2 F10 方式，
 * 3 默认开机页，4 短信预警，5 股票池弹出，6 起三个刷新频率。所选即用，并保存在 LocalStore。
 */
class SettingsConfirmListener implements DialogInterface.OnClickListener {
	private final MainMenuScreen screen;
	private final int type;

	SettingsConfirmListener(MainMenuScreen screen, int type) {
		this.screen = screen;
		this.type = type;
	}

	public void onClick(DialogInterface dialog, int which) {
		// 单选项的编号从 1 起，-1 为没有改动
		int choice = screen.selectedRadio - 1;
		// Types 0 to 3 need a picked radio. Type 4, type 5 and the refresh types read other state,
		// so they run even when nothing was picked.
		if (type < 4 && choice < 0) {
			return;
		}
		switch (type) {
		case 0:
			// Choice 0 opens dialog 2, and choice 1 opens dialog 3.
			screen.showDialog(choice + 2);
			break;
		case 1:
			Constants.autoPopupMode = choice;
			screen.localStore.putInt("AUTO_POPUP_MODE", choice);
			break;
		case 2:
			Constants.f10Mode = choice;
			screen.localStore.putInt("F10_MODE", choice);
			break;
		case 3:
			Constants.defaultScreen = choice;
			screen.localStore.putInt("DEFAULT_SCREEN", choice);
			break;
		case 4:
			screen.sendSmsChoice();
			break;
		case 5:
			// Copies popupFlags.length entries, so autoPopupFlags must be at least that long.
			System.arraycopy(screen.autoPopupFlags, 0, Constants.popupFlags, 0, Constants.popupFlags.length);
			break;
		default:
			// Each spinner position is turned into seconds by screen.getIntervalSeconds before it
			// is stored.
			Constants.listRefreshInterval = screen.getIntervalSeconds(screen.refreshSpinners[0].getSelectedItemPosition());
			Constants.minuteRefreshInterval = screen.getIntervalSeconds(screen.refreshSpinners[1].getSelectedItemPosition());
			Constants.klineRefreshInterval = screen.getIntervalSeconds(screen.refreshSpinners[2].getSelectedItemPosition());
			screen.localStore.putInt("LIST_REFRESH_INTERVAL", Constants.listRefreshInterval);
			screen.localStore.putInt("MINUTE_REFRESH_INTERVAL", Constants.minuteRefreshInterval);
			screen.localStore.putInt("KLINE_REFRESH_INTERVAL", Constants.klineRefreshInterval);
		}
	}
}
