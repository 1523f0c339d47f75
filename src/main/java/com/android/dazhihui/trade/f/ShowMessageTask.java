/*
 * Runnable for runOnUiThread that passes the stored message to the entrust screen's showAlert.
 */
package com.android.dazhihui.trade.f;

/** 在界面线程上提示一段文字 */
class ShowMessageTask implements Runnable {
	private final MarEntrust entrust;
	private final String message;

	ShowMessageTask(MarEntrust entrust, String message) {
		this.entrust = entrust;
		this.message = message;
	}

	public void run() {
		entrust.showAlert(message);
	}
}
