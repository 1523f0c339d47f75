package com.android.dazhihui.view;

/** 以返回键关闭设置对话框：同取消 */
class SettingsCancelListener2 extends SettingsCancelListener {
	SettingsCancelListener2(MainMenuScreen screen) {
		super(screen);
	}
}
