/*
 * Base fragment for trade screens that show a scrollable page with an optional content area above
 * a table. onCreateView calls initFlags and then builds either the subclass content or the table
 * alone. requestTableData sends the query and remembers it. handleResponse accepts only the reply
 * to that query, appends its rows with running ids, and then calls onTableDataReceived. Subclasses
 * shape the query and react to results and row clicks by overriding the empty hooks.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BaseResponse;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ProtocolRequest;
import com.android.dazhihui.ui.delegate.model.DataPacket;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * 带表格的交易界面片段：界面自己的内容（addContentLayout）之下是一个表格。表格的查询与各列由宿主经参数给出：
 * "id_Mark" 功能号，"titles" 列名，"fields" 各列的字段。每次查询经 addRequestParams 加上界面的字段；应答的各行
 * 接在表格之后（RowItem.code 为 1036），再交给 onTableDataReceived；点一行调用 onRowClick。
 */
public class TradeTableBaseFragment extends BaseFragment {
	/** 界面自己建内容（initContentView），否则只有表格 */
	protected boolean hasCustomView;
	/** 界面已建好 */
	protected boolean viewReady;
	private LinearLayout page;
	private TableLayoutGroup table;
	private int rowCount;
	private ProtocolRequest tableRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Runs before the page is built, so an override can set hasCustomView in time.
		initFlags();
		page = new LinearLayout(getActivity());
		page.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(page);
		rootView = scroll;
		// A subclass that sets hasCustomView must call initViews from initContentView, or table
		// stays null and clearTableData and handleResponse fail.
		if (hasCustomView) {
			initContentView();
		} else {
			initViews();
		}
		viewReady = true;
		return rootView;
	}

	public void initFlags() {
	}

	/** 建界面自己的内容，加上后调用 initViews 建表格 */
	public void initContentView() {
	}

	public void addContentLayout(View content) {
		page.addView(content);
	}

	/** 在内容之下建表格 */
	public void initViews() {
		table = new TableLayoutGroup(getActivity());
		setupTable(table);
		page.addView(table);
		// Setting the headers also resets rowCount, so row ids start again from 0.
		clearTableData();
	}

	public void setupTable(TableLayoutGroup table) {
	}

	public void showInputWarning(int tipType) {
	}

	public void clearTableData() {
		table.setHeaders(getArguments().getStringArray("titles"));
		rowCount = 0;
	}

	/** 查询表格数据，应答的各行接在表格之后 */
	public void requestTableData(boolean showWaiting) {
		// A missing "id_Mark" reads as 0; addRequestParams may add screen fields to the packet
		// before it is sent.
		TradePacket packet = addRequestParams(RequestBuilder.createPacket(String.valueOf(getArguments().getInt("id_Mark"))));
		tableRequest = new ProtocolRequest(new DataPacket[] { new DataPacket(packet.getBytes()) });
		// The listener is registered before sending so that the reply reaches handleResponse.
		registRequestListener(tableRequest);
		sendRequest(tableRequest, showWaiting);
	}

	/** reset 时由 reloadTable 清空重读，否则再查询一次 */
	public void refreshTable(boolean reset) {
		if (reset) {
			reloadTable();
		} else {
			requestTableData(false);
		}
	}

	public void reloadTable() {
	}

	public TradePacket addRequestParams(TradePacket outgoing) {
		return outgoing;
	}

	public void onTableDataReceived(TradePacket data, String[] ids, int counts) {
	}

	/** 点了第 id 行；ids 为各列的字段，titles 为列名 */
	public void onRowClick(TableLayoutGroup.RowItem row, int id, String[] ids, String[] titles) {
	}

	/** 只处理最近一次表格查询的应答 */
	@Override
	public void handleResponse(BaseRequest request, BaseResponse response) {
		DataPacket packet = ((NetResponse) response).getDataPacket();
		// Replies to any earlier table request are ignored, as are replies without a data packet.
		if (request != tableRequest || packet == null) {
			return;
		}
		TradePacket data = TradePacket.parse(packet.getData());
		// A failed reply shows its message, appends no rows and skips onTableDataReceived.
		if (!data.isSuccess()) {
			showError(data.getMessage());
			return;
		}
		final String[] fields = getArguments().getStringArray("fields");
		for (int i = 0; i < data.getRowCount(); i++) {
			final TableLayoutGroup.RowItem row = new TableLayoutGroup.RowItem();
			row.values = new String[fields.length];
			for (int c = 0; c < fields.length; c++) {
				String value = data.getString(i, fields[c]);
				// A field missing from a row shows as an empty cell.
				row.values[c] = value == null ? "" : value;
			}
			row.code = data.getString(i, "1036");
			// The id keeps counting across replies: after one reply of 10 rows, the next reply's
			// rows get ids 10 and up until clearTableData runs.
			final int id = rowCount++;
			table.addRow(row, new View.OnClickListener() {
				public void onClick(View view) {
					onRowClick(row, id, fields, getArguments().getStringArray("titles"));
				}
			});
		}
		// counts is the number of rows in this reply, not the table total.
		onTableDataReceived(data, fields, data.getRowCount());
	}
}
