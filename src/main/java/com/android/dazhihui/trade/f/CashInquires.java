/*
 * Shows a paged, read-only table of records fetched with trade request 12300, and lets the user
 * open one row as text. initScreen builds the table and sends the first request. handleResponse
 * turns replies tagged 2 into cellValues and cellColors and hands them to the table. onPageKey
 * moves startRow by ten rows and asks again. requestPending and timeoutPending link the network
 * callbacks: a request sets the first, onRequestTimeout turns it into the second, and updateScreen
 * shows the timeout toast and clears it.
 */
package com.android.dazhihui.trade.f;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

public class CashInquires extends WindowsManager {
	/**
	 * Set by onRequestTimeout, then read and cleared by updateScreen so the timeout toast is shown
	 * once.
	 */
	private boolean timeoutPending;// 请求超时标志
	private boolean requestPending;// 请求标志

	private CustomTitle titleBar;
	protected com.android.dazhihui.trade.data.TradeResponse result; 
	// 表格控件
	private TableLayoutTrade tableLayout;
	// 表格字段参数
	private String[] fieldNames; // 显示在表格控件中的字段名称
	/**
	 * Parallel to fieldNames: column j shows the reply value stored under fieldKeys[j].
	 */
	private String[] fieldKeys; // 表格中每个字段对应的请求返回值ID
	// 分页参数
	/** 每页多少条记录 **/
	private int pageSize = com.android.dazhihui.Constants.tradePageSize;
	/** 表格的开始行 **/
	private int startRow = 0;
	/** 表格的上一次的开始行 **/
	private int lastStartRow = 0;
	protected boolean ready = true;
	protected int rowCount = 0; // 返回的记录数
	protected int totalCount = 0;
	protected int pageTotal = 0; // 总的记录数
	// 表格数据矩阵
	public String[][] cellValues = null;
	public int[][] cellColors = null;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	@Override
	public final void handleTouch(MotionEvent event) {
	}
	@Override
	public final void resetScreen() {
	}
	@Override
	public final void updateScreen() {
		if (timeoutPending) {
			Toast toast = Toast.makeText(this, "  网络连接超时请重试......",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// 超时提醒完成清除超时标志
			timeoutPending = false;
		}
		if (tableLayout != null) {
			tableLayout.postInvalidate();
		}
	}
	@Override
	public final void initScreen() {
		// 从界面传入的参数
		Bundle extras = getIntent().getExtras();
		// The calling screen supplies the screen number, which requestData sends with each
		// request.
		screenId = extras.getInt("screenId");
		fieldNames = com.android.dazhihui.trade.TradeLogin.cashFieldNames;
		fieldKeys = com.android.dazhihui.trade.TradeLogin.cashFieldKeys;
		// 设置界面布局
		setContentView(R.layout.trade_cash_inquires);
		titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleBar.setTitle("现金宝信息查询");
		// 初始化表头
		tableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
		tableLayout.setHeaders(fieldNames);
		tableLayout.clearRows();
		tableLayout.setLockedColumn(fieldNames[0]);
		tableLayout.resetSelection();
		// true shows the waiting indicator for this first load; paging requests pass false because
		// onPageKey shows its own tip.
		requestData(true);
	}
	@Override
	public final boolean isFullScreen() {
		return false;
	}
	@Override
	public final void createMenu(Menu menu) {
	}
	@Override
	public final void handleMenuItem(int menuId) {
		switch (menuId) {
		case R.id.bargaintableh_menuitem1:
			onRowSelected();
			break;
		}
	}
	@Override
	public final void handleResponse(NetResponse response) {
		tableLayout.stopLoading();
		com.android.dazhihui.trade.data.TradeBlock[] blocks = response.getTradeBlocks();
		// Replies tagged -1369 are ignored, leaving the table and requestPending as they were.
		if (response.getRequestId() == -1369) {
		} else {
			// 网络连接失败
			if (blocks == null) {
				Toast toast = Toast.makeText(this, "　　连接失败，请重试!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// 调用通用方法获取返回的结果数据
				if (response.getRequestId() == 2) {
					com.android.dazhihui.trade.data.TradeResponse tradeData = com.android.dazhihui.trade.data.TradeResponse.parse(blocks[0].getData());
					// 返回信息错误
					if (!tradeData.isSuccess()) {
						showAlert(tradeData.getMessage());
						return;
					}
					rowCount = tradeData.getRowCount();
					// 请求数据为空
					if (rowCount == 0) {
						// 列表无记录
						tableLayout.setEmptyText("-无记录-");
						tableLayout.postInvalidate();
						return;
					}
					cellValues = new String[rowCount][fieldNames.length];
					cellColors = new int[rowCount][fieldNames.length];
					if (rowCount > 0) {
						pageTotal = tradeData.getInt("1289");
						cellValues = new String[rowCount][fieldNames.length];
						for (int i = 0; i < rowCount; i++) {
							for (int j = 0; j < fieldNames.length; j++) {
								try {
									// A missing or failing field lookup becomes "-" so one bad
									// cell does not stop the whole table.
									cellValues[i][j] = tradeData.getString(i, fieldKeys[j]).trim();
								} catch (Exception e) {
									cellValues[i][j] = "-";
								}
							}
						}
						result = tradeData;
						// 填充各列颜色
						for (int i = 0; i < rowCount; i++) {
							// Colours depend only on the column index, so every row gets the same
							// colour pattern.
							cellColors[i][0] = TradeHelper.getColor(0);
							for (int j = 1; j < fieldNames.length; j++) {
								cellColors[i][j] = TradeHelper.getColor(j);
							}
						}
						tableLayout.setTotalCount(pageTotal);
						tableLayout.setStartIndex(startRow);
						tableLayout.setFieldKeys(fieldKeys);
						tableLayout.setData(cellValues, cellColors);
						tableLayout.refreshRows();
						// Moves the table view in the direction of the page just loaded: forward
						// only once it holds at least 50 rows, backward always. The first load,
						// with both values 0, moves nothing.
						if (startRow != lastStartRow) {
							if (startRow > lastStartRow) {// 下一页
								if (tableLayout.getRowCount() >= 50) {
									tableLayout.onNextPage();
								}
							} else {// 上一页
								tableLayout.onPreviousPage();
							}
						}
						// Remembered so the next reply can tell whether it moved forward or back.
						lastStartRow = startRow;
					}
				}
				// 清除已经请求的标记
				requestPending = false;
			}
		}

	}
	@Override
	public final void onPageKey(int keyId) {
		// Key 2 pages back: the new start is ten rows before the first shown row, floored at 0.
		// For example, first index 25 gives 15 and first index 8 gives 0.
		if (keyId == 2) {
			if (startRow != 0) {
				showTip(waitingMessage);
				pageSize = 10;
				startRow = (tableLayout.getFirstIndex() - pageSize) > 0 ? (tableLayout.getFirstIndex() - pageSize) : 0;
				requestData(false);
			}
		} else if (keyId == 3) {
			if (tableLayout.getRows() != null && tableLayout.hasMoreRows()) {
				showTip(waitingMessage);
				startRow = tableLayout.getLastIndex() + 1;
				pageSize = 10;
				requestData(false);
			}
		}
		// 标记网络操作标志
		requestPending = true;
	}
	@Override
	public final void onRequestTimeout() {
		// 如果请求还在挂起状态则标记超时
		if (requestPending) {
			timeoutPending = true;
			requestPending = false;
		}
	}
	/**
	 * 发送网络请求
	 **/
	private void requestData(boolean showWaiting) {
		// Asks for pageSize records from startRow; the tag 2 given to sendRequest is what
		// handleResponse checks.
		com.android.dazhihui.trade.data.TradeResponse tradeRequest = TradeHelper.createRequest("12300").put("1206", startRow).put("1277", pageSize);
		com.android.dazhihui.trade.data.TradeBlock[] blocks = { new com.android.dazhihui.trade.data.TradeBlock(tradeRequest.getBytes()) };
		NetRequest request = new NetRequest(blocks, 21000, screenId);
		sendRequest(showWaiting, request, 2);
		// 标记网络请求已经发出
		requestPending = true;
	}
	@Override
	public final void onRowSelected() {
		if (rowCount == 0) {
			return;
		}
		int row = tableLayout.getSelectedRow();
		int rows = tableLayout.getRowCount();
		// 如果点击的区域超过全部数据的行数，则返回
		if (row < 0 || row >= rows) {
			return;
		}
		// 获取点击的行数据
		String[] value = (String[]) tableLayout.getRows().get(row);
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < value.length; i++) {
			String text = value[i];
			if (text == null) {
				text = "-";
			}
			// 添加换行
			strBuffer.append("\n").append(fieldNames[i]).append(": ")
					.append(text);
		}

		// 把这些信息传入到TradeText界面显示
		Bundle bundle = new Bundle();
		bundle.putString("str", strBuffer.toString());
		startScreen(TradeText.class, bundle);
	}
	// 按搜索键时打开股票搜索界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the stock search screen, and the event is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
