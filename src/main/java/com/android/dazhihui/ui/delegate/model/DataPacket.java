/*
 * Trade data block type for the newer screens.
 */
package com.android.dazhihui.ui.delegate.model;

import android.app.Activity;
import android.widget.Toast;

import com.android.dazhihui.trade.data.TradeBlock;

/** 新版界面的交易数据块：即 TradeBlock（21000） */
public class DataPacket extends TradeBlock {
	public DataPacket(byte[] data) {
		super(data);
	}

	/** 应答带有数据包时为 true；请求失败（没有数据包）时提示连接失败 */
	public static boolean checkValid(DataPacket packet, Activity activity) {
		// A null packet shows the connection-failure toast and returns false.
		if (packet == null) {
			Toast.makeText(activity, "　　连接失败，请重试!", Toast.LENGTH_SHORT).show();
		}
		return packet != null;
	}
}
