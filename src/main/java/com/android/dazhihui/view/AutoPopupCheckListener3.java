package com.android.dazhihui.view;

class AutoPopupCheckListener3 extends AutoPopupCheckListener {
	AutoPopupCheckListener3(MainMenuScreen screen) {
		super(screen, 4);
	}
}
