package com.android.dazhihui.trade.f;

import android.view.View;

/** 协议状态设置按钮：发送所选合约的状态 */
public class QueryClickListener implements View.OnClickListener {
	private final CashMaintain screen;

	public QueryClickListener(CashMaintain screen) {
		this.screen = screen;
	}

	public void onClick(View view) {
		screen.sendModifyRequest();
	}
}
