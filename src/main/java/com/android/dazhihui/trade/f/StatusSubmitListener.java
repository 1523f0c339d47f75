/*
 * Passes the button click to CashMaintain.sendModifyRequest.
 */
package com.android.dazhihui.trade.f;

import android.view.View;

/** 协议状态设置按钮：发送所选合约的状态 */
public class StatusSubmitListener implements View.OnClickListener {
	private final CashMaintain screen;

	public StatusSubmitListener(CashMaintain screen) {
		this.screen = screen;
	}

	public void onClick(View view) {
		screen.sendModifyRequest();
	}
}
