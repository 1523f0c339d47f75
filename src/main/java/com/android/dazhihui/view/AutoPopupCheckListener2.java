package com.android.dazhihui.view;

class AutoPopupCheckListener2 extends AutoPopupCheckListener {
	AutoPopupCheckListener2(MainMenuScreen screen) {
		super(screen, 2);
	}
}
