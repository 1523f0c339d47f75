/*
 * Lets the user set a reserve amount and date for a product picked from a list fetched with trade
 * request 12300. Replies tagged 2 fill the table, productCodes, productNames and result from the
 * same rows, so a spinner position, a productNames index and a result row name the same product.
 * The spinner or a table row sets selectedIndex. The submit button checks the amount and date,
 * then submitReserve sends request 12308 tagged 3, whose reply message is shown. Paging and the
 * timeout toast work through onPageKey, requestPending, timeoutPending and updateScreen.
 */
package com.android.dazhihui.trade.f;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

import java.util.ArrayList;
import java.util.Calendar;

/** 功能：现金宝额度管理 **/
public class CashLimit extends WindowsManager {
	private boolean hasData;// 表格控件标识
	private boolean timeoutPending = false;// 请求超时标志
	private boolean requestPending = false;// 请求标志
	private String title;// 界面标题
	private CustomTitle titleBar;
	protected com.android.dazhihui.trade.data.TradeResponse result;

	// 表格控件
	private TableLayoutTrade tableLayout;
	// 表格字段参数
	private String[] fieldNames; // 显示在表格控件中的字段名称
	private String[] fieldKeys; // 表格中每个字段对应的请求返回值ID
	// 额度设置控件
	private Button submitButton;
	Spinner productSpinner;
	/**
	 * Product codes from the last list reply back productAdapter; the list is cleared and refilled
	 * in place so the adapter sees the change.
	 */
	private ArrayList productCodes;
	EditText productNameEdit;
	EditText amountEdit;
	EditText dateEdit;
	private ArrayAdapter productAdapter; // 使用一个数组适配器将数组和列表连起来
	// 分页参数
	/** 每页多少条记录 **/
	private int pageSize = com.android.dazhihui.Constants.tradePageSize;
	/** 表格的开始行 **/
	private int startRow = 0;
	/** 表格的上一次的开始行 **/
	private int lastStartRow = 0;
	protected int rowCount = 0; // 返回的记录数
	protected int totalCount = 0; // 总的记录数
	// 表格数据矩阵
	public String[][] cellValues = null;
	public int[][] cellColors = null;
	// 输入选择参数
	private String[] productNames;
	/**
	 * Row of result that submitReserve sends; set by the spinner callback and by onRowSelected.
	 */
	private int selectedIndex = 0;

	@Override
	public final void initScreen() {
		// Fixed screen number sent with every request from this screen.
		screenId = 3155; // 设置当前屏幕号
		fieldNames = com.android.dazhihui.trade.TradeLogin.cashFieldNames;
		fieldKeys = com.android.dazhihui.trade.TradeLogin.cashFieldKeys;
		title = "设置保留额度";
		setContentView(R.layout.trade_cash_limit);
		// 初始化标题
		titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleBar.setTitle(title);
		tableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout_h);
		tableLayout.initLayout();
		// When the field lists are null, header setup and the list request are both skipped,
		// leaving an empty table.
		if (fieldNames != null) {
			tableLayout.setHeaders(fieldNames);
			tableLayout.setLockedColumn(fieldNames[0]);
		}
		tableLayout.clearRows();
		tableLayout.resetSelection();

		// 设置下拉产品代码列表
		productSpinner = (Spinner) findViewById(R.id.cash_cpdm_sp);
		productCodes = new ArrayList();
		productAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, productCodes);
		// 设置下拉列表框的下拉选项样式
		productAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		productSpinner.setAdapter(productAdapter);
		// 设置提示
		productSpinner.setPrompt("产品代码");
		// 设置事件监听
		productSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Keeps the name field and selectedIndex in step with the spinner; it reads
			// productNames filled by a list reply.
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				selectedIndex = position;
				productNameEdit.setText(productNames[selectedIndex]);
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}

		});
		productNameEdit = (EditText) findViewById(R.id.cash_cpmc_et);
		amountEdit = (EditText) findViewById(R.id.cash_bled_et);
		dateEdit = (EditText) findViewById(R.id.cash_blrq_et);
		dateEdit.setText(TradeHelper.getToday());
		// 设置日期选择框
		Calendar cal = Calendar.getInstance();
		// Seeds the date picker with today; onDateSet replaces these values with the user's
		// choice.
		yearValue = cal.get(Calendar.YEAR);
		monthValue = cal.get(Calendar.MONTH);
		dayValue = cal.get(Calendar.DAY_OF_MONTH);
		dateEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// onCreateDialog ignores the id and builds the date picker for any id.
				showDialog(1);
				return;
			}

		});

		// 设置提交按钮
		submitButton = (Button) findViewById(R.id.cash_sq_bt);
		submitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String amount = amountEdit.getText().toString();
				String date = dateEdit.getText().toString();
				// code picks the alert in showInputError: 1 no amount, 2 no date, 3 date before
				// today. If it stays 1 after the checks, the form is submitted.
				int code = 1;

				if (amount != null && amount.length() > 0) {
					if (date != null && date.length() > 0) {
						Calendar calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						// 按日期选择框的格式与当日比较
						String today = padTwo(year) + padTwo(month + 1) + padTwo(day);
						// For digit strings of equal length, string order equals date order, so
						// only earlier dates are rejected and today passes. A date typed with
						// another length skips this check and is submitted as is.
						if (date.length() == today.length() && date.compareTo(today) < 0) {
							code = 3;
						}
						// 提交
						if (code == 1) {
							submitReserve();
						} else {
							showInputError(code);
						}
					} else {
						code = 2;
						showInputError(code);
					}
				} else {
					code = 1;
					showInputError(code);
				}
			}
		});
		// 查询产品列表
		if (fieldNames != null) {
			requestData();
		}
	}
	/** 查询从 startRow 起的 pageSize 条产品，应答标记为 2 */
	private void requestData() {
		// Asks for pageSize records from startRow; the tag 2 sends the reply to the list branch of
		// handleResponse.
		com.android.dazhihui.trade.data.TradeResponse request = TradeHelper.createRequest("12300").put("1206", startRow).put("1277", pageSize);
		com.android.dazhihui.trade.data.TradeBlock[] blocks = { new com.android.dazhihui.trade.data.TradeBlock(request.getBytes()) };
		NetRequest r = new NetRequest(blocks, 21000, screenId);
		sendRequest(r, 2);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	@Override
	public final void handleTouch(MotionEvent event) {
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
				com.android.dazhihui.trade.data.TradeResponse tradeData = com.android.dazhihui.trade.data.TradeResponse.parse(blocks[0].getData());
				// 返回信息错误
				if (!tradeData.isSuccess()) {
					showAlert(tradeData.getMessage());
				} else {
					if (response.getRequestId() == 2) {
						hasData = true;
						rowCount = tradeData.getRowCount();
						// An empty list only shows the empty text; productCodes, productNames and
						// result keep their earlier contents.
						if (rowCount == 0) {
							// 列表无记录
							tableLayout.setEmptyText("-无记录-");
							tableLayout.postInvalidate();
							return;
						}
						cellValues = new String[rowCount][fieldNames.length];
						cellColors = new int[rowCount][fieldNames.length];
						if (rowCount > 0) {
							// 下拉产品代码：与 productNames、result 一样只含这次应答的产品
							productCodes.clear();
							for (int i = 0; i < rowCount; i++) {
								productCodes.add(tradeData.getString(i, "1090"));
							}
							productNames = null;
							productNames = new String[rowCount];
							for (int i = 0; i < productNames.length; i++) {
								productNames[i] = tradeData
										.getString(i, "1091");
							}
							// selectedIndex is not reset here; only the spinner callback or
							// onRowSelected sets it again.
							productNameEdit.setText(productNames[0]);
							// 刷新下拉spinner数据，选中随名称框回到第一个产品
							productAdapter.notifyDataSetChanged();
							productSpinner.setSelection(0);
							// The value under 1289 is passed to the table as its total count.
							totalCount = tradeData.getInt("1289");
							cellValues = new String[rowCount][fieldNames.length];
							for (int i = 0; i < rowCount; i++) {
								for (int j = 0; j < fieldNames.length; j++) {
									// A missing or failing field lookup becomes "-" so one bad
									// cell does not stop the whole table.
									try {
										cellValues[i][j] = tradeData
												.getString(i, fieldKeys[j]).trim();
									} catch (Exception e) {
										cellValues[i][j] = "-";
									}
								}
							}
							result = tradeData;
							// 填充各列颜色
							for (int i = 0; i < rowCount; i++) {
								cellColors[i][0] = TradeHelper.getColor(0);
								for (int j = 1; j < fieldNames.length; j++) {
									cellColors[i][j] = TradeHelper.getColor(j);
								}
							}
							tableLayout.setTotalCount(totalCount);
							tableLayout.setStartIndex(startRow);
							tableLayout.setFieldKeys(fieldKeys);
							tableLayout.setData(cellValues, cellColors);
							tableLayout.refreshRows();
							// Moves the table view in the direction of the page just loaded:
							// forward only once it holds at least 50 rows, backward always.
							if (startRow != lastStartRow) {
								if (startRow > lastStartRow) {// 下一页
									if (tableLayout.getRowCount() >= 50) {
										tableLayout.onNextPage();
									}
								} else {// 上一页
									tableLayout.onPreviousPage();
								}
							}
							lastStartRow = startRow;
						}
					} else if (response.getRequestId() == 3) {
						if (tradeData.isSuccess()) {
							String message = tradeData.getString(0, "1208");
							message = message == null ? "" : message;
							showAlert(message);
						}
					}
					// 清除已经请求的标记
					requestPending = false;
				}
			}
		}
	}
	@Override
	public final void resetScreen() {
	}
	@Override
	public final void updateScreen() {
		// timeoutPending comes from onRequestTimeout; the toast is shown once and the flag
		// cleared, then the table is repainted.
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
	public final boolean isFullScreen() {
		return false;
	}
	@Override
	public final void createMenu(Menu menu) {
	}
	@Override
	public final void onPageKey(int keyId) {
		if (keyId == 2) {
			if (startRow != 0) {
				showTip(waitingMessage);
				pageSize = 10;
				// Pages back ten rows before the first shown row, floored at 0; first index 25
				// gives 15 and first index 8 gives 0.
				startRow = (tableLayout.getFirstIndex() - pageSize) > 0 ? (tableLayout.getFirstIndex() - pageSize) : 0;
				requestData();
			}
		} else if (keyId == 3) {
			if (tableLayout.getRows() != null && tableLayout.hasMoreRows()) {
				showTip(waitingMessage);
				// Pages forward from the row after the last one shown, only while the table
				// reports more rows.
				startRow = tableLayout.getLastIndex() + 1;
				pageSize = 10;
				requestData();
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
		if (!hasData) {
			hasData = true;
		}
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
	public final void onRowSelected() {
		if (rowCount == 0) {
			return;
		}
		// The table may hold earlier pages too. Only rows of the last reply, which starts at
		// lastStartRow, are in result and productNames.
		int row = tableLayout.getFirstIndex() + tableLayout.getSelectedRow() - lastStartRow;
		tableLayout.getRowCount();
		// A selection made before any list reply arrives, or one outside the last reply's rows, is
		// ignored.
		if (result == null || row < 0 || row >= productNames.length) {
			return;
		}
		// Spinner, name field and selectedIndex all move to the chosen product.
		productSpinner.setSelection(row);
		productNameEdit.setText(productNames[row]);
		selectedIndex = row;
	}
	/**
	 * Zero-pads values below 10 to two digits: 5 becomes "05" and 12 stays "12"; a four-digit year
	 * passes unchanged.
	 */
	static String padTwo(int number) {
		return number < 10 ? "0" + String.valueOf(number) : String
				.valueOf(number);
	}
	/**
	 * Date picker state, with a zero-based month as in Calendar.
	 */
	int yearValue, monthValue, dayValue;

	// 用选中的日期刷新保留日期输入框
	private void updateDateText() {
		// Writes a four-digit year and a two-digit month and day, the same format the submit check
		// builds for today.
		dateEdit.setText(new StringBuilder().append(padTwo(yearValue))
				.append(padTwo(monthValue + 1)).append(padTwo(dayValue)));
	}

	// 日期选择完成后更新日期输入框
	private OnDateSetListener dateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			yearValue = year;
			monthValue = monthOfYear;
			dayValue = dayOfMonth;
			updateDateText();
			return;
		}

	};
	@Override
	protected Dialog onCreateDialog(int id) {
		// Opens on the last chosen date, or on today as set in initScreen.
		DatePickerDialog p = new DatePickerDialog(this,
				dateSetListener, yearValue, monthValue, dayValue);
		p.setTitle("请选择保留日期");
		return p;
	}
	// 按搜索键时打开股票搜索界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Sends reserve request 12308 for the product at selectedIndex in the last list reply, with
	 * the date and amount fields as typed. Three values come from that reply's row; any missing
	 * one, including when no list has arrived, is sent as an empty string. The reply comes back
	 * tagged 3.
	 */
	public final void submitReserve() {
		String contract = null;
		String callArg = null;
		String product = null;
		if (result != null) {
			if (selectedIndex < productNames.length) {
				contract = result.getString(
						selectedIndex, "1042");
				callArg = result.getString(
						selectedIndex, "1800");
				product = result
						.getString(selectedIndex, "1090");
			}
		}
		contract = (contract == null ? "" : contract);
		callArg = (callArg == null ? "" : callArg);
		product = (product == null ? "" : product);
		com.android.dazhihui.trade.data.TradeResponse request = TradeHelper.createRequest("12308").put("1042", contract)
				.put("1598", dateEdit.getText().toString()).put("1737", amountEdit.getText().toString()).put("1800", callArg)
				.put("1090", product);
		com.android.dazhihui.trade.data.TradeBlock[] blocks = {new com.android.dazhihui.trade.data.TradeBlock(request.getBytes())};
		NetRequest r = new NetRequest(blocks, 21000, screenId);
		sendRequest(r, 3);
	}
	/**
	 * Maps the codes from the submit button to alerts; any other code shows nothing.
	 */
	public final void showInputError(int code) {
		if (code == 1) {
			showAlert("　　请输入保留额度！");
		} else if (code == 2) {
			showAlert("　　请选择保留日期！");
		} else if (code == 3) {
			showAlert("　　保留日期大于等于当日！");
		}
	}

}
