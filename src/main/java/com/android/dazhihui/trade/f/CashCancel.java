/*
 * Lists entries with function 12300 and, once the user confirms a selected row, sends request
 * 12306 to cancel it using that row's fields. Titles, keys and the request head are only set up
 * for screenId 3158, read from the intent. List requests use id 2 and cancel requests use id 3.
 * handleResponse closes the progress dialog, then fills the table or shows the cancel result from
 * field "1208". onPageKey moves currentStart and asks again, and the requesting flag is set on
 * each list request and cleared after a reply is handled or when the screen pauses.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

import java.util.Hashtable;

public class CashCancel extends WindowsManager {
	private TableLayoutTrade tableLayout;// 界面表格
	/**
	 * Shown by each list request and cancelled at the start of every reply, including ignored and
	 * failed ones.
	 */
	ProgressDialog progressDialog;

	private CustomTitle titleBar;

	private int pageSize = Constants.tradePageSize;// 每次返回的条数
	private int currentStart = 0;// 记录的起始位置
	private int previousStart = 0;// 记录上一页的起始位置，用于界面判断显示等优化问题
	
	private byte pageFlag = 1;

	/**
	 * These defaults are assigned again in initScreen when screenId is 3158.
	 */
	private String[] columnTitles = TradeLogin.cashCancelTitles;// 表格标题
	private String[] columnKeys = TradeLogin.cashCancelKeys;// 表格标题对应的key值
	

	protected TradeResponse lastResponse;
	protected boolean ready = true;
	protected int recordCount = 0;
	protected int rowIndex = 0;
	protected int totalCount = 0;
	public String[][] cells = null;// 所有数据的字符表示形式
	public int[][] colors = null;// 对应表格的颜色

	private boolean needRefresh = false; // 恢复界面时是否需要重新请求列表
	private String titleText = "";
	private int selectedRow = -1;

	private boolean resumeRequest = false;
	/**
	 * Set by requestList and cleared at the end of handleResponse. pauseScreen moves it into
	 * resumeRequest, which resumeScreen clears without sending again.
	 */
	private boolean requesting = false;
	
	
	int lastKeyCode;
	

	/**
	 * 发起一次网络请求
	 */
	private void requestList() {
		TradeResponse head = null;
		switch (screenId) {
		// Only screenId 3158 builds a request head. Any other id reaches getBytes with head null.
		case 3158:
			head = TradeHelper
					.createRequest("12300").put("1206", currentStart).put("1277", pageSize);
			break;
		default:
			break;
		}

		TradeBlock[] block = { new TradeBlock(head.getBytes()) };
		NetRequest req = new NetRequest(block, 21000, screenId);
		sendRequest(false, req, 2);
		requesting = true;
		progressDialog.show();
	}

	@Override
	public final void initScreen() {
		// The intent must carry extras, since getExtras() is used without a null check.
		screenId = this.getIntent().getExtras().getInt("screenId");
		if (screenId == 3158) {
			columnTitles = TradeLogin.cashCancelTitles;
			columnKeys = TradeLogin.cashCancelKeys;
			titleText = "现金宝解约";
		}
		this.setContentView(R.layout.trade_canceltable);
		titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleBar.setTitle(titleText);

		tableLayout = (TableLayoutTrade) findViewById(R.id.funkstock_tableLayout);
		tableLayout.setHeaders(columnTitles);
		tableLayout.measureHeaders();
		// Needs at least one column title, because the first title becomes the locked column.
		tableLayout.setLockedColumn(columnTitles[0]);
		tableLayout.clearRows();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后...");
		progressDialog.setMessage("正在连接网络...");

		this.requestList();
	}

	@Override
	public final void resumeScreen() {
		if (resumeRequest) {
			resumeRequest = false;
		}
		if (tableLayout != null) {
			tableLayout.postInvalidate();
		}
		if (needRefresh) {
			requestList();
			needRefresh = false;
		}
	}

	@Override
	public final void stopScreen() {
	}

	@Override
	public final void pauseScreen() {
		if (requesting) {
			resumeRequest = true;
			requesting = false;
		}
	}

	@Override
	public final void onRowSelected() {
		// recordCount comes from the latest list reply, so zero means there is no row to confirm.
		if (recordCount == 0) {// 表格没数据
			return;
		}

		int rowIndex = tableLayout.getSelectedRow();
		int totalCount = tableLayout.getRowCount();

		if (rowIndex < 0 || rowIndex >= totalCount) {
			return;
		}

		// Each row's strings follow columnTitles' order, so the dialog shows one "title: value"
		// line per column.
		String[] oneRow = (String[]) tableLayout.getRows().get(rowIndex);

		StringBuffer buffer = new StringBuffer();
		for (int pos = 0; pos < columnTitles.length; ++pos) {
			buffer.append(columnTitles[pos]).append(": ").append(oneRow[pos])
					.append("\n");
		}
		if (screenId == 3158) {
			buffer.append("确认解约？");
		} 

		if (tableLayout != null && tableLayout.getRows() != null) {
			new AlertDialog.Builder(this)
					.setTitle(titleText)
					.setMessage(buffer)
					.setPositiveButton(R.string.confirm, new CancelConfirmListener(this))
					.setNegativeButton(R.string.cancel, new CancelNegativeListener(this)).show();
		}
	}

	@Override
	public final boolean hasCustomMenu() {
		return false;
	}

	@Override
	public final void handleResponse(NetResponse response) {
		// The dialog and loading indicator stop before any early return, so they also close on
		// ignored or failed replies.
		progressDialog.cancel();
		TableLayoutTrade.stopLoading();

		TradeBlock[] block = response.getTradeBlocks();
		if (response.getRequestId() == -1369) {
			return;
		}
		// Returns before requesting is reset, as the failure branch at id 2 also does.
		if (block == null) {
			Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0); // 居中显示
			toast.show();
			return;
		}

		if (response.getRequestId() == 2) { 
			TradeResponse tqResponse = TradeResponse
					.parse(block[0].getData());
			
			if (!tqResponse.isSuccess()) { // 失败
				this.showAlert(tqResponse.getMessage());
				return;
			}

			recordCount = tqResponse.getRowCount();

			// An empty list keeps whatever rows are already on the table and only sets the empty
			// text.
			if (recordCount == 0) {
				tableLayout.setEmptyText("-无记录-");
				tableLayout.postInvalidate();
				return;
			}

			if (recordCount > 0) {
				cells = new String[recordCount][columnTitles.length];
				colors = new int[recordCount][columnTitles.length];
				totalCount = tqResponse.getInt("1289");
				for (int row = 0; row < recordCount; ++row) {
					for (int col = 0; col < columnTitles.length; ++col) {
						try {
							cells[row][col] = tqResponse.getString(row,
									columnKeys[col]).trim();
						} catch (Exception e) {
							cells[row][col] = "-";
						}
					}
				}
				lastResponse = tqResponse;

				for (int row = 0; row < recordCount; ++row) {
					colors[row][0] = TradeHelper.getColor(0);
					for (int col = 1; col < columnTitles.length; ++col) {
						colors[row][col] = TradeHelper.getColor(col);
					}
				}
				tableLayout.setTotalCount(totalCount);
				tableLayout.setStartIndex(currentStart);
				tableLayout.setFieldKeys(columnKeys);
				tableLayout.setData(cells, colors);
				tableLayout.setResponse(tqResponse);
				tableLayout.refreshRows();

				// Same paging sync as the list branch: a forward move needs at least 50 table rows
				// to call onNextPage, and a backward move always calls onPreviousPage.
				if (currentStart != previousStart) {
					if (currentStart > previousStart) {
						if (tableLayout.getRowCount() >= 50)
							tableLayout.onNextPage();
					} else {
						tableLayout.onPreviousPage();
					}
				}
				previousStart = currentStart;
			}
		}
		
		if (response.getRequestId() == 3) { // 解约
			TradeResponse tqResponse = TradeResponse
					.parse(block[0].getData());
			if (tqResponse.isSuccess()) {
				String message = tqResponse.getString(0, "1208");
				// A successful reply without "1208" shows an empty tip instead of null.
				if(message==null){
					message="";
				}
				showTip(message);
			} else {
				this.showAlert(tqResponse.getMessage());
			}
		}
		
		requesting = false;

	}

	@Override
	public final void onPageKey(int index) {
		if (index == 2) {
			if (currentStart != 0) {// 表中的起始序号必须大于0
				showTip(waitingMessage);
				pageSize = 10;
				// For example, a first index of 25 with a page of 10 gives 15, and 6 gives 0.
				currentStart = tableLayout.getFirstIndex() - pageSize > 0 ? tableLayout
						.getFirstIndex() - pageSize : 0;
				requestList();
			}
		} else if (index == 3) {
			// 下一页判断是否显示
			if (tableLayout.getRows() != null && tableLayout.hasMoreRows()) {
				showTip(waitingMessage);
				// The next page starts just after the last shown row, with a size of 10.
				currentStart = tableLayout.getLastIndex() + 1;
				pageSize = 10;
				requestList();
			}
		}

	}

	@Override
	public final void onRequestTimeout() {
	}

	@Override
	public final void createMenu(Menu menu) {
	}
	
	@Override
	public final void handleTouch(MotionEvent event) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lastKeyCode = keyCode;
		// The search key opens SearchStockScreen and back finishes the screen, but both keys are
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		switch (lastKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event is reported as handled.
		return true;
	}
	
	
	/**
	 * 发送解约请求
	 */
	public final void requestCancel() {
		// The fields come from the selected row's own reply, whichever page it came in. Absent
		// fields are sent as empty strings.
		Hashtable<String, String> row = tableLayout.getSelectedRowData();
		String contract = row.get("1042");
		if(contract==null){
			contract = "";
		}
		String callArg = row.get("1800");
		if(callArg==null){
			callArg = "";
		}
		String fundCode = row.get("1090");
		if(fundCode==null){
			fundCode = "";
		}
		
		
		TradeResponse head = null;
		// For any other screenId, head stays null when getBytes is called.
		if(screenId==3158){
			head = TradeHelper.createRequest("12306").put("1042", contract).put("1800", callArg).put("1090", fundCode);
		}
		
		TradeBlock[] block = { new TradeBlock(head.getBytes()) };
		NetRequest req = new NetRequest(block, 21000, screenId);
		// Request id 3 routes the reply to the cancel branch of handleResponse.
		sendRequest(req, 3);
	}


}
