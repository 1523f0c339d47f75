/*
 * Lets the user pick an open contract for repayment. The click builds a 12128 query and runs it on
 * a background thread, then hands the parsed reply, or null on any failure, to the UI thread.
 * There show() either alerts or lists the contracts. A pick stores the contract's serial and
 * amount on the screen, switches to contract mode and re-queries the maximum.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;

/**
 * 选择合约编号：向服务器查询本账号未了结的合约（12128，1026 为 1 融资合约、2 融券合约），列出供选择；
 * 选中合约的编号与应还数像启动时的 also_* 参数一样填入界面，还券、还款时代码也取自合约。
 */
class RepayButtonListener implements View.OnClickListener {
	private final MarEntrust entrust;

	RepayButtonListener(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void onClick(View v) {
		// Field 1026 is "2" only for mark 305; every other mark queries with "1". Field 1019 takes
		// element 1 of the account info.
		TradeResponse request = TradeHelper.createRequest("12128").put("1019", entrust.getAccountInfo()[1]).put("1026", entrust.marginMark == 305 ? "2" : "1");
		final NetRequest query = new NetRequest(new TradeBlock[] { new TradeBlock(request.getBytes()) }, 21000, entrust.screenId);
		new Thread() {
			public void run() {
				TradeResponse reply = null;
				try {
					// parse itself never throws, so reply stays null only if the request or block
					// access fails.
					reply = TradeResponse.parse(query.execute(0).getTradeBlocks()[0].getData());
				} catch (Exception e) {
				}
				final TradeResponse contracts = reply;
				entrust.runOnUiThread(new Runnable() {
					public void run() {
						show(contracts);
					}
				});
			}
		}.start();
	}

	private void show(final TradeResponse contracts) {
		// A null reply shows the connection-failure text; a failed reply shows the server's
		// message.
		if (contracts == null || !contracts.isSuccess()) {
			entrust.showAlert(contracts == null ? "　　连接失败，请重试!" : contracts.getMessage());
			return;
		}
		// With zero rows the dialog opens with an empty list.
		String[] items = new String[contracts.getRowCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = contracts.getString(i, "1221") + "  " + contracts.getString(i, "1037") + "  应还 " + contracts.getString(i, "1463");
		}
		new AlertDialog.Builder(entrust).setTitle("选择合约编号").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For mark 302 the stock code field is left as it is; other marks take the code
				// from the contract.
				if (entrust.marginMark != 302) {
					entrust.stockCodeEdit.setText(contracts.getString(which, "1036"));
				}
				entrust.repaySerial = contracts.getString(which, "1221");
				entrust.repayNeed = contracts.getString(which, "1463");
				MarEntrust.selectRepayContract(entrust);
				entrust.repayValueText.setText(entrust.repayNeed);
				MarEntrust.requestRefresh(entrust);
			}
		}).show();
	}
}
