/*
 * Hosts a single MarginColEntrustCustom fragment. initScreen reads the direction from the intent
 * and packs it, with the request id and two parallel column arrays, into the fragment's arguments
 * before attaching the fragment to the content area. Every response the activity receives is
 * passed straight on to that fragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetResponse;

/**
 * 担保品划转（extra "type"：0 转入，1 转出）：放入界面 MarginColEntrustCustom，参数为方向与表格（可划转的证券，
 * 功能号 12596，第 11 列为股东账号），并把它的请求的应答转给它。
 */
public class MarginColEntrustActivity extends WindowsManager {
	private final MarginColEntrustCustom fragment = new MarginColEntrustCustom();

	@Override
	public void initScreen() {
		// Only 0 gets the transfer-in title. Any other value gets the transfer-out title, and the
		// raw value is still handed to the fragment.
		int type = getIntent().getIntExtra("type", 0);
		setTitle(type == 0 ? "担保品转入" : "担保品转出");
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("id_Mark", 12596);
		// titles and fields are parallel arrays: the i-th title labels the column filled from the
		// i-th field key. Both arrays must keep the same order and length, 11 each.
		args.putStringArray("titles", new String[] { "证券代码", "证券名称", "股份余额", "可划转数量", "最新价", "昨收价", "参考市值", "市场代码", "席位号", "资金账号", "股东账号" });
		args.putStringArray("fields", new String[] { "1036", "1037", "1060", "1061", "1181", "1178", "1065", "1021", "1059", "1016", "1019" });
		// Arguments have to be set before the fragment is added by the transaction below.
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	public void handleResponse(NetResponse response) {
		fragment.dispatchResponse(response);
	}
}
