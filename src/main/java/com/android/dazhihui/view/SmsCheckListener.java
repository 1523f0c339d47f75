/*
 * Maps one checkbox to one of three screen fields by its bit; any bit other than 1 or 2 writes
 * smsFlag3. With all three checked, the flags add up to 1 + 2 + 4 = 7.
 */
package com.android.dazhihui.view;

import android.widget.CompoundButton;

/** 短信预警的勾选：选中时 smsFlag1/2/3 为其位值 1/2/4，否则为 0 */
class SmsCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final MainMenuScreen screen;
	private final int bit;

	SmsCheckListener(MainMenuScreen screen, int bit) {
		this.screen = screen;
		this.bit = bit;
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		int flag = checked ? bit : 0;
		if (bit == 1) {
			screen.smsFlag1 = flag;
		} else if (bit == 2) {
			screen.smsFlag2 = flag;
		} else {
			screen.smsFlag3 = flag;
		}
	}
}
