/*
 * Books or changes a scheduled cash withdrawal, with the mode taken from the "id_Mark" extra. In
 * add mode (mark 0) it asks for a paged list with function 12318 and fills the table from the
 * 12319 reply. It copies the first or selected row's date list, method and product code into the
 * inputs, then asks for the available amount (11104, answered as 11105). In modify mode (mark 1)
 * the date, method and code come from the intent, and only the amount is fetched. Replies are told
 * apart by request id: 0 for the list, 1 for a submit and 2 for the amount.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.util.NavUtil;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class CashBaoReserve extends WindowsManager {
	private CustomTitle titleBar;
	private TableRow codeRow, addReserveRow, modifyReserveRow;
	EditText codeEdit, amountEdit;
	Spinner dateSpinner;
	EditText dateEdit;
	private EditText availableEdit;
	String titleText;
	int mark;// 0为资金宝预约取款，1为资金宝修改预约取款

	private int pageSize = Constants.tradePageSize;// 每次返回的条数
	private int startIndex = 0;// 记录的起始位置
	private int previousStart = 0;// 记录上一页的起始位置，用于界面判断显示等优化问题

	private byte pageFlag = 1;

	private TableLayoutTrade tableLayout;// 界面表格

	private String[] columnTitles;// 表格标题
	private String[] columnKeys;// 表格标题对应的key值

	/**
	 * Backs dateSpinner's adapter. updateDateList refills this same list object, so the adapter
	 * given it in initScreen sees the new dates.
	 */
	private ArrayList dateList;
	private ArrayAdapter dateAdapter;

	protected TradeResponse lastResponse;
	protected boolean ready = true;
	protected int recordCount = 0;
	protected int rowIndex = 0;
	protected int totalCount = 0;
	public String[][] cells = null;// 所有数据的字符表示形式
	public int[][] colors = null;// 对应表格的颜色
	/**
	 * Set only in add mode, and cleared by the first non-empty list reply so only that reply fills
	 * the inputs from the default row.
	 */
	private boolean firstLoad = false;// 是否是第一次加载

	/**
	 * These three are what submitReserve sends. They start from the intent extras and, in add
	 * mode, are overwritten from a table row; reserveDate then holds the whole 0x02-separated date
	 * list, not one date.
	 */
	private String reserveDate;
	private String callArg;
	private String fundCode;

	@Override
	public final void initScreen() {
		Bundle bundle = this.getIntent().getExtras();

		dateList = new ArrayList();

		// Without extras mark stays 0 and titleText stays null, so the screen runs in add mode.
		if (bundle != null) {
			mark = bundle.getInt("id_Mark");
			titleText = bundle.getString("name_Mark");

			reserveDate = bundle.getString("id_DATE"); // 预约取款日期
			callArg = bundle.getString("id_callARG"); // 预约方式
			fundCode = bundle.getString("id_fundcode"); // 产品代码
		}

		this.setContentView(R.layout.trade_cashbao_reserve);
		titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleBar.setTitle(titleText);

		codeRow = (TableRow) findViewById(R.id.CodeRow);
		addReserveRow = (TableRow) findViewById(R.id.AddReserve);
		modifyReserveRow = (TableRow) findViewById(R.id.ModifyReserve);

		codeEdit = (EditText) findViewById(R.id.CodeEdit);
		dateSpinner = (Spinner) findViewById(R.id.DateSpinner);
		dateEdit = (EditText) findViewById(R.id.DateEdit);
		availableEdit = (EditText) findViewById(R.id.CanEdit);
		amountEdit = (EditText) findViewById(R.id.OperateEdit);
		tableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);

		dateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, dateList);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSpinner.setAdapter(dateAdapter);

		if (mark == 0) { // 预约取款资金宝
			firstLoad = true;
			modifyReserveRow.setVisibility(View.GONE);
			dateEdit.setText(reserveDate);
			// When MenuListClickListener has no column setup, the table falls back to a single
			// code column read from key "1036".
			columnTitles = MenuListClickListener.columnTitles;
			if (columnTitles == null) {
				columnTitles = new String[] { "证券代码*" };
			}

			columnKeys = MenuListClickListener.columnKeys;
			if (columnKeys == null) {
				columnKeys = new String[] { "1036" };
			}

			tableLayout.setVisibility(View.VISIBLE);
			tableLayout.setHeaders(columnTitles);
			tableLayout.measureHeaders();
			tableLayout.setLockedColumn(columnTitles[0]);
			tableLayout.clearRows();

			Button ok = (Button) findViewById(R.id.Button01);
			ok.setText("预约取款");
			ok.setOnClickListener(new ReserveClickListener(this));

			// The first page starts at 0 and uses Constants.tradePageSize rows; later pages use
			// 10.
			requestList();
		} else if (mark == 1) { // 修改预约取款资金宝
			codeRow.setVisibility(View.GONE);
			addReserveRow.setVisibility(View.GONE);
			dateEdit.setText(reserveDate);

			Button ok = (Button) findViewById(R.id.Button01);
			ok.setText("修改");
			ok.setOnClickListener(new ModifyClickListener(this));

			// Modify mode never shows or requests the list; it relies only on the values passed in
			// the intent.
			requestAvailable();
		}
	}

	@Override
	public final void resumeScreen() {
	}

	@Override
	public final void stopScreen() {
	}

	@Override
	public final void pauseScreen() {
	}

	@Override
	public final void onRowSelected() {// 选中表格行后更新输入项
		// The typed amount belonged to the previous row, so it is cleared before the new row's
		// values are loaded.
		this.clearAmount();

		Hashtable data = tableLayout.getSelectedRowData();
		// The keys "1287", "1800" and "1090" are the same ones submitReserve writes back into the
		// request.
		reserveDate = NavUtil.normalize((String) data.get("1287")); // 预约取款日期列表
		callArg = NavUtil.normalize((String) data.get("1800")); // 预约方式
		fundCode = NavUtil.normalize((String) data.get("1090")); // 产品代码

		codeEdit.setText(fundCode);
		updateDateList(reserveDate);
	}

	@Override
	public final void handleResponse(NetResponse response) {
		TradeBlock[] block = response.getTradeBlocks();
		// Replies with request id -1369 are dropped before any parsing.
		if (response.getRequestId() == -1369) {
			return;
		}
		if (block == null) {
			return;
		}

		// Only the first trade block is parsed; any others are ignored.
		TradeResponse tqResponse = TradeResponse.parse(block[0].getData());

		// A failed list reply (id 0) alerts only in add mode. A failed submit (id 1) always
		// alerts. A failed amount query (id 2) is silent. The code below still runs if the reply
		// carries a function number, but shows a submit's 1208 only on success.
		if (!tqResponse.isSuccess()) {
			int type = response.getRequestId();
			if (type == 0) {
				Log.e("CashBaoReserve", tqResponse.getMessage());
				if (mark == 0 && !tqResponse.isSuccess()) {
					this.showAlert(tqResponse.getMessage());
				}
			} else if (type == 1) {
				this.showAlert(tqResponse.getMessage());
			}
		}

		if (tqResponse.getFunctionId() == null) {
			return;
		}

		String funcNo = tqResponse.getFunctionId();

		// The list reply arrives as 12319 although the request was sent as 12318.
		if (funcNo.equals(String.valueOf(12319))) { // 可预约列表
			recordCount = tqResponse.getRowCount();

			// An empty list returns before requestAvailable, so the available amount is not fetched
			// and firstLoad stays true for the next list reply.
			if (recordCount == 0) {
				TableLayoutTrade.clearRows();
				tableLayout.setEmptyText("-无记录-");
				tableLayout.postInvalidate();
				return;
			}
			// Both arrays are sized rows by columns; a value that is missing or throws on read
			// becomes "-" instead of failing the page.
			cells = new String[recordCount][columnTitles.length];
			colors = new int[recordCount][columnTitles.length];

			if (recordCount > 0) {
				totalCount = tqResponse.getInt("1289");
				cells = new String[recordCount][columnTitles.length];
				for (int row = 0; row < recordCount; ++row) {
					for (int col = 0; col < columnTitles.length; ++col) {
						try {
							cells[row][col] = tqResponse.getString(row, columnKeys[col]).trim();
						} catch (Exception e) {
							cells[row][col] = "-";
						}
					}
				}
				lastResponse = tqResponse;

				// Colours depend only on the column index, so every row gets the same colour
				// pattern.
				for (int row = 0; row < recordCount; ++row) {
					colors[row][0] = TradeHelper.getColor(0);
					for (int col = 1; col < columnTitles.length; ++col) {
						colors[row][col] = TradeHelper.getColor(col);
					}
				}
				// Field "1289" is the server's total, so further pages are offered.
				tableLayout.setTotalCount(totalCount);
				tableLayout.setStartIndex(startIndex);
				tableLayout.setFieldKeys(columnKeys);
				tableLayout.setData(cells, colors);
				tableLayout.setResponse(tqResponse);
				tableLayout.refreshRows();

				// Scrolls the table to match the page just loaded. For example, previousStart 0
				// and startIndex 10 call onNextPage only if the table now holds at least 50 rows,
				// while going back always calls onPreviousPage.
				if (startIndex != previousStart) {
					if (startIndex > previousStart) {
						if (tableLayout.getRowCount() >= 50)
							tableLayout.onNextPage();
					} else {
						tableLayout.onPreviousPage();
					}
				}
				previousStart = startIndex;
			}

			if (firstLoad) {
				firstLoad = false;
				Hashtable data = tableLayout.getDefaultRowData();
				reserveDate = NavUtil.normalize((String) data.get("1287")); // 预约取款日期列表
				callArg = NavUtil.normalize((String) data.get("1800")); // 预约方式
				fundCode = NavUtil.normalize((String) data.get("1090")); // 产品代码

				codeEdit.setText(fundCode);
				updateDateList(reserveDate);
			}

			// Runs after every non-empty list reply, including page changes, so the available
			// amount is fetched again each time.
			this.requestAvailable();
		} else if (funcNo.equals(String.valueOf(12313))) { // 提交预约取款数据
			// On success the text in field "1208" of row 0 is shown to the user.
			if (tqResponse.isSuccess())
				this.showAlert(tqResponse.getString(0, "1208"));
		} else if (funcNo.equals(String.valueOf(11105))) { // 可取金额
			// The amount is read from field "1078" of the first row.
			String available = tqResponse.getString(0, "1078");
			availableEdit.setText(available);
		}

	}

	@Override
	public final void onPageKey(int index) {
		if (index == 2) {
			if (startIndex != 0) {// 表中的起始序号必须大于0
				showTip(waitingMessage);
				pageSize = 10;
				// Steps back one page of 10 from the first shown index, but never below 0: a first
				// index of 25 gives 15, and 8 gives 0.
				startIndex = tableLayout.getFirstIndex() - pageSize > 0 ? tableLayout.getFirstIndex()
						- pageSize : 0;
				requestList();
			}
		} else if (index == 3) {
			// 下一页判断是否显示
			if (tableLayout.getRows() != null && tableLayout.hasMoreRows()) {
				showTip(waitingMessage);
				// The next page starts just after the last shown row.
				startIndex = tableLayout.getLastIndex() + 1;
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

	/**
	 * Accepts any non-empty text; the amount is sent exactly as typed.
	 */
	static boolean validateAmount(CashBaoReserve reserve) { // 检查是否填写了取款金额
		boolean valid;
		if (reserve.amountEdit.getText().toString().equals("")) {
			reserve.showAlert("\t\t请填写取款金额！");
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Add mode shows the code, the date picked in the spinner and the amount; modify mode shows
	 * dateEdit and the amount. For any other mark the message stays null.
	 */
	static void showConfirmDialog(CashBaoReserve reserve) { // 提交前显示确认对话框
		String message = null;
		if (reserve.mark == 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("产品代码:\t").append(reserve.codeEdit.getText().toString()).append("\n");
			builder.append("预约日期:\t").append(reserve.dateSpinner.getSelectedItem().toString()).append("\n");
			builder.append("取款金额:\t").append(reserve.amountEdit.getText().toString()).append("\n");
			message = builder.toString();
		} else if (reserve.mark == 1) {
			StringBuilder builder = new StringBuilder();
			builder.append("预约日期:\t").append(reserve.dateEdit.getText().toString()).append("\n");
			builder.append("取款金额:\t").append(reserve.amountEdit.getText().toString()).append("\n");
			message = builder.toString();
		}
		new AlertDialog.Builder(reserve).setTitle(reserve.titleText).setMessage(message)
				.setPositiveButton(R.string.confirm, new ReserveConfirmListener(reserve))
				.setNegativeButton(R.string.cancel, new ReserveNegativeListener(reserve)).show();
	}

	/**
	 * The amount is cleared right after sending, before any reply comes back.
	 */
	static void doSubmit(CashBaoReserve reserve) { // 按当前模式提交并清空金额
		if (reserve.mark == 0) {
			reserve.submitReserve(0);
			reserve.clearAmount();
		} else if (reserve.mark == 1) {
			reserve.submitReserve(1);
			reserve.clearAmount();
		}
	}

	private void requestList() {
		String funcNo = String.valueOf(12318);
		// "1206" carries the start index and "1277" the page size.
		TradeResponse head = TradeHelper.createRequest(funcNo).put("1206", startIndex).put("1277", pageSize);

		TradeBlock[] block = { new TradeBlock(head.getBytes()) };
		NetRequest req = new NetRequest(block, 21000, screenId);
		// Request id 0 sends the reply to the list branch, where a failure alerts only in add
		// mode.
		sendRequest(req, 0);
	}

	final void clearAmount() { // 清空输入项
		amountEdit.setText("");
	}

	private void updateDateList(String dateText) {
		// 以char 0x02 来区分，将字符串拆分为日期，并更新预约日期列表
		String[] dates = dateText.split(String.valueOf((char) 2));

		if (dates != null) {
			List dl = Arrays.asList(dates);

			// Removing the list from itself empties it, so the spinner shows only the new dates.
			this.dateList.removeAll(this.dateList);
			this.dateList.addAll(dl);
			dateAdapter.notifyDataSetChanged();
		}
	}

	private void requestAvailable() {
		String funcNo = String.valueOf(11104);
		TradeResponse head = TradeHelper.createRequest(funcNo).put("1028", "0");
		TradeBlock[] block = { new TradeBlock(head.getBytes()) };
		NetRequest req = new NetRequest(block, 21000, screenId);
		// Request id 2 makes a failed reply silent in handleResponse.
		sendRequest(req, 2);
	}

	/**
	 * doSubmit passes 0 or 1 to match mark, and this value goes out as operation flag "1026".
	 */
	final void submitReserve(int state) { // 预约取款或者修改，0为预约，1为修改
		String funcNo = String
				.valueOf(12312);
		String state_str = String.valueOf(state);
		String date = "";

		if (mark == 0) {
			date = dateSpinner.getSelectedItem().toString();
		} else if (mark == 1) {
			// Modify mode sends the single date from the intent; add mode sends the spinner's
			// chosen entry.
			date = NavUtil.normalize(reserveDate);
		}

		String amount = amountEdit.getText().toString();
		String arg = NavUtil.normalize(callArg);
		String fund = NavUtil.normalize(fundCode);
		String pwd = NavUtil.normalize("");

		TradeResponse head = TradeHelper.createRequest(funcNo)
				.put("1192", amount) // 支取金额
				.put("1287", date) // 预约取款日期
				.put("1800", arg) // 预约方式
				.put("1090", fund) // 产品代码
				.put("1026", state_str) // 操作标志
				.put("1186", pwd);

		TradeBlock[] block = { new TradeBlock(head.getBytes()) };
		NetRequest req = new NetRequest(block, 21000, screenId);
		// Request id 1 makes a failed submit always raise an alert.
		sendRequest(req, 1);
	}
}
