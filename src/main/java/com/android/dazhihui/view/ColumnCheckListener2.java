package com.android.dazhihui.view;

class ColumnCheckListener2 extends ColumnCheckListener {
	ColumnCheckListener2(MainMenuScreen screen) {
		super(screen, 1);
	}
}
