package com.android.dazhihui.view;

class ColumnCheckListener3 extends ColumnCheckListener {
	ColumnCheckListener3(MainMenuScreen screen) {
		super(screen, 2);
	}
}
