/*
 * Tests four contract screens: reserve limit, status maintenance, cancellation and reserved
 * withdrawals. Before each test a fresh BrokerServer starts and account 10001 logs in. Helpers
 * open a screen, wait for its table to reach a row count, and page forward with one row per page.
 * They also read a contract field straight from the server's JSON state, so a change can be
 * checked both on a reopened screen and on the server.
 */
package com.android.dazhihui.trade.f;

import static com.android.dazhihui.Broker.alerted;
import static com.android.dazhihui.Broker.findText;
import static com.android.dazhihui.Broker.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.Broker;
import com.android.dazhihui.Constants;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置保留额度、协议状态设置、现金宝解约、预约取款 */
@RunWith(RobolectricTestRunner.class)
public class CashScreensTest {
	private BrokerServer server;

	@Before
	public void setUp() throws Exception {
		server = Broker.start();
		Broker.login("10001", "111111");
		Constants.tradePageSize = 20;
		// These static column lists survive between tests, so they are cleared to let each screen
		// set up its own.
		MenuListClickListener.columnTitles = null;
		MenuListClickListener.columnKeys = null;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static TableLayoutTrade loaded(Activity screen, int id, int rows) throws Exception {
		TableLayoutTrade table = screen.findViewById(id);
		// Returns only when the count matches exactly. A wrong expectation ends in
		// Broker.waitFor's timeout error.
		Broker.waitFor(() -> table.getRowCount() == rows);
		return table;
	}

	/** 每页一条地打开，读完第一页后按下一页，等表格读到 rows 行 */
	private static <T extends Activity> T paged(Class<T> type, Intent intent, int id, int rows) throws Exception {
		// The page size stays at 1 for the rest of the test, and setUp restores 20 before the next
		// one.
		Constants.tradePageSize = 1;
		T screen = open(type, intent);
		// The first page holds one row, and clicking next page must bring the table up to rows.
		findText(loaded(screen, id, 1), "下一页").performClick();
		loaded(screen, id, rows);
		return screen;
	}

	/** 替身服务器中合约 number 的字段 key */
	private String contract(String number, String key) throws Exception {
		// Contracts are matched on field "1042", which holds numbers such as XJ000103. Null means
		// no contract matched.
		JSONArray all = server.state.getJSONArray("contracts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject contract = all.getJSONObject(i);
			if (contract.getString("1042").equals(number)) {
				return contract.getString(key);
			}
		}
		return null;
	}

	@Test
	public void cashLimitStoresTheAmountAndDateOnTheChosenContract() throws Exception {
		CashLimit screen = open(CashLimit.class, new Intent());
		TableLayoutTrade table = loaded(screen, R.id.entrustable_tableLayout_h, 3);
		EditText name = screen.findViewById(R.id.cash_cpmc_et);
		assertEquals("现金宝一号", name.getText().toString());
		// Tapping a row selects the matching product in the spinner, position 1 for the second
		// contract, and fills in its name.
		findText(table, "XJ000102").performClick();
		assertEquals(1, ((Spinner) screen.findViewById(R.id.cash_cpdm_sp)).getSelectedItemPosition());
		assertEquals("现金宝二号", name.getText().toString());

		screen.findViewById(R.id.cash_blrq_et).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 11 shows as 12 in the field.
		picker.updateDate(2030, 11, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through a handler message, so idle runs the date
		// callback before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20301231", ((EditText) screen.findViewById(R.id.cash_blrq_et)).getText().toString());
		((EditText) screen.findViewById(R.id.cash_bled_et)).setText("5000");
		screen.findViewById(R.id.cash_sq_bt).performClick();
		alerted("保留额度设置成功");

		TableLayoutTrade again = loaded(open(CashLimit.class, new Intent()), R.id.entrustable_tableLayout_h, 3);
		// Reopening reads from the server again. Row 1 is the second contract, column 3 holds the
		// amount as 5000.00 and column 4 the chosen date.
		assertEquals("5000.00", again.getRows().get(1)[3]);
		assertEquals("20301231", again.getRows().get(1)[4]);
	}

	@Test
	public void cashLimitPagesAndStoresOnATappedRowOfTheNewPage() throws Exception {
		CashLimit screen = paged(CashLimit.class, new Intent(), R.id.entrustable_tableLayout_h, 3);
		assertEquals(2, ((Spinner) screen.findViewById(R.id.cash_cpdm_sp)).getCount());
		// The tapped row came from the second page, yet it still fills the name and is the
		// contract the submit changes, as the server field check confirms.
		findText(screen.findViewById(R.id.entrustable_tableLayout_h), "XJ000103").performClick();
		assertEquals("现金宝三号", ((EditText) screen.findViewById(R.id.cash_cpmc_et)).getText().toString());
		((EditText) screen.findViewById(R.id.cash_blrq_et)).setText("20301231");
		((EditText) screen.findViewById(R.id.cash_bled_et)).setText("700");
		screen.findViewById(R.id.cash_sq_bt).performClick();
		alerted("保留额度设置成功");
		// Field 1737 on the server now holds 700, written with two decimals.
		assertEquals("700.00", contract("XJ000103", "1737"));
	}

	@Test
	public void cashLimitChecksTheAmountAndTheDateBeforeSending() throws Exception {
		CashLimit screen = open(CashLimit.class, new Intent());
		loaded(screen, R.id.entrustable_tableLayout_h, 3);
		EditText amount = screen.findViewById(R.id.cash_bled_et);
		EditText date = screen.findViewById(R.id.cash_blrq_et);
		Button submit = screen.findViewById(R.id.cash_sq_bt);
		// Checks run in order: amount present, then date present, then date not before today. Each
		// failure is alerted without reaching the server.
		submit.performClick();
		alerted("　　请输入保留额度！");
		amount.setText("100");
		date.setText("");
		submit.performClick();
		alerted("　　请选择保留日期！");
		// A past date fails the last check.
		date.setText("20200101");
		submit.performClick();
		alerted("　　保留日期大于等于当日！");
	}

	@Test
	public void cashMaintainShowsTheTappedContractsStatusAndChangesIt() throws Exception {
		CashMaintain screen = open(CashMaintain.class, new Intent());
		TableLayoutTrade table = loaded(screen, R.id.entrustable_tableLayout_h, 3);
		findText(table, "XJ000102").performClick();
		Spinner status = screen.findViewById(R.id.cash_hyzt_sp);
		assertEquals("暂停", status.getSelectedItem());
		assertEquals("现金宝二号", ((EditText) screen.findViewById(R.id.cash_cpmc_et)).getText().toString());
		// Status position 0 is stored as "0", as column 5 of the reopened row shows.
		status.setSelection(0);
		screen.findViewById(R.id.cash_sq_bt).performClick();
		alerted("协议状态设置成功");

		TableLayoutTrade again = loaded(open(CashMaintain.class, new Intent()), R.id.entrustable_tableLayout_h, 3);
		assertEquals("0", again.getRows().get(1)[5]);
	}

	@Test
	public void cashMaintainPagesAndChangesATappedRowOfTheNewPage() throws Exception {
		CashMaintain screen = paged(CashMaintain.class, new Intent(), R.id.entrustable_tableLayout_h, 3);
		assertEquals(2, ((Spinner) screen.findViewById(R.id.cash_cpdm_sp)).getCount());
		findText(screen.findViewById(R.id.entrustable_tableLayout_h), "XJ000103").performClick();
		assertEquals("现金宝三号", ((EditText) screen.findViewById(R.id.cash_cpmc_et)).getText().toString());
		((Spinner) screen.findViewById(R.id.cash_hyzt_sp)).setSelection(1);
		// Status position 1, chosen just above, becomes "1" in field 1026 of the server's
		// contract.
		screen.findViewById(R.id.cash_sq_bt).performClick();
		alerted("协议状态设置成功");
		assertEquals("1", contract("XJ000103", "1026"));
	}

	@Test
	public void cashMaintainChangesTheContractChosenInTheProductSpinner() throws Exception {
		CashMaintain screen = open(CashMaintain.class, new Intent());
		loaded(screen, R.id.entrustable_tableLayout_h, 3);
		((Spinner) screen.findViewById(R.id.cash_cpdm_sp)).setSelection(1);
		// Spinner selection callbacks arrive later on the main looper, so idle lets the choice
		// fill the status and name fields.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner status = screen.findViewById(R.id.cash_hyzt_sp);
		assertEquals("暂停", status.getSelectedItem());
		assertEquals("现金宝二号", ((EditText) screen.findViewById(R.id.cash_cpmc_et)).getText().toString());
		status.setSelection(0);
		screen.findViewById(R.id.cash_sq_bt).performClick();
		alerted("协议状态设置成功");
		// Choosing in the spinner and tapping the table row lead to the same stored change on row
		// 1.
		assertEquals("0", loaded(open(CashMaintain.class, new Intent()), R.id.entrustable_tableLayout_h, 3).getRows().get(1)[5]);
	}

	@Test
	public void cashCancelEndsTheConfirmedContractOnly() throws Exception {
		Intent intent = new Intent().putExtra("screenId", 3158);
		CashCancel screen = open(CashCancel.class, intent);
		TableLayoutTrade table = loaded(screen, R.id.funkstock_tableLayout, 3);
		findText(table, "XJ000103").performClick();
		// Tapping asks for confirmation, showing the contract's product name, product code and
		// number.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("产品名称: 现金宝三号\n产品代码: XJB03\n合约编号: XJ000103\n确认解约？", shadowOf(ask).getMessage().toString());
		// Declining sends nothing, so a reload still finds three rows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		loaded(open(CashCancel.class, intent), R.id.funkstock_tableLayout, 3);

		// The first screen is still live, so its table is tapped again, this time confirming.
		findText(table, "XJ000103").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Broker.waitFor(() -> "合约XJ000103解约成功".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh load has two rows and no longer lists the ended contract.
		TableLayoutTrade after = loaded(open(CashCancel.class, intent), R.id.funkstock_tableLayout, 2);
		assertFalse(texts(after).contains("XJ000103"));
	}

	@Test
	public void cashCancelPagesAndEndsATappedContractOfAnEarlierPage() throws Exception {
		CashCancel screen = paged(CashCancel.class, new Intent().putExtra("screenId", 3158), R.id.funkstock_tableLayout, 3);
		// The tapped contract came from the first page and stays in the table after paging.
		findText(screen.findViewById(R.id.funkstock_tableLayout), "XJ000101").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Broker.waitFor(() -> "合约XJ000101解约成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cashCancelShowsNoRecordsForAnEmptyList() throws Exception {
		// Logging in again as 10003 replaces the session from setUp with an account that holds no
		// contracts.
		Broker.login("10003", "333333");
		TableLayoutTrade table = open(CashCancel.class, new Intent().putExtra("screenId", 3158)).findViewById(R.id.funkstock_tableLayout);
		Broker.waitFor(() -> texts(table).contains("-无记录-"));
	}

	/**
	 * Mark 0 starts a new withdrawal from a product picked in the table. Mark 1, with date,
	 * callARG and fund code extras, changes an existing reservation and hides the table.
	 */
	private static Intent reserve(int mark) {
		return new Intent().putExtra("id_Mark", mark).putExtra("name_Mark", "预约取款");
	}

	@Test
	public void reserveWithdrawsFromTheChosenProductAndLowersTheAvailableAmount() throws Exception {
		CashBaoReserve screen = open(CashBaoReserve.class, reserve(0));
		TableLayoutTrade table = loaded(screen, R.id.entrustable_tableLayout, 2);
		EditText available = screen.findViewById(R.id.CanEdit);
		Broker.waitFor(() -> available.getText().toString().equals("52000.00"));
		assertEquals("XJB01", ((EditText) screen.findViewById(R.id.CodeEdit)).getText().toString());
		Spinner dates = screen.findViewById(R.id.DateSpinner);
		assertEquals(3, dates.getCount());
		// Tapping a product row sets its code and selects its date in the date spinner.
		findText(table, "XJB03").performClick();
		assertEquals("XJB03", ((EditText) screen.findViewById(R.id.CodeEdit)).getText().toString());
		assertEquals("20261224", dates.getSelectedItem());

		((EditText) screen.findViewById(R.id.OperateEdit)).setText("2000");
		screen.findViewById(R.id.Button01).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation lists the code, date and amount on tab-separated lines before anything
		// is sent.
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("产品代码:\tXJB03\n预约日期:\t20261224\n取款金额:\t2000"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alerted("预约取款成功");

		CashBaoReserve again = open(CashBaoReserve.class, reserve(0));
		EditText left = again.findViewById(R.id.CanEdit);
		// Available drops by the withdrawn amount: 52000.00 − 2000 = 50000.00 on the server's next
		// answer.
		Broker.waitFor(() -> left.getText().toString().equals("50000.00"));
	}

	@Test
	public void reservePagesAndATappedRowOfAnEarlierPageKeepsItsDates() throws Exception {
		CashBaoReserve screen = paged(CashBaoReserve.class, reserve(0), R.id.entrustable_tableLayout, 2);
		// A row from the first page still fills its code and keeps its 3 dates in the spinner.
		findText(screen.findViewById(R.id.entrustable_tableLayout), "XJB01").performClick();
		assertEquals("XJB01", ((EditText) screen.findViewById(R.id.CodeEdit)).getText().toString());
		assertEquals(3, ((Spinner) screen.findViewById(R.id.DateSpinner)).getCount());
	}

	@Test
	public void reserveChecksTheAmountAndAlertsARefusal() throws Exception {
		CashBaoReserve screen = open(CashBaoReserve.class, reserve(0));
		loaded(screen, R.id.entrustable_tableLayout, 2);
		screen.findViewById(R.id.Button01).performClick();
		alerted("\t\t请填写取款金额！");
		((EditText) screen.findViewById(R.id.OperateEdit)).setText("90000");
		// 90000 passes the local check but exceeds the 52000.00 available, so only the server
		// refuses it.
		screen.findViewById(R.id.Button01).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the shown dialogs first makes the wait below look only at dialogs raised after
		// confirming. The progress dialog shown in the meantime is skipped.
		ShadowDialog.reset();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Broker.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// 拒绝只提示服务器的错误，其后没有空的提示框
		assertEquals("取款金额超过可取金额", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void modifyChangesTheReservationGivenInTheExtras() throws Exception {
		// Mark 1 gives the reservation's date and fund code in extras instead of a table pick.
		Intent intent = reserve(1).putExtra("id_DATE", "20261221").putExtra("id_callARG", "1").putExtra("id_fundcode", "XJB01");
		CashBaoReserve screen = open(CashBaoReserve.class, intent);
		EditText available = screen.findViewById(R.id.CanEdit);
		Broker.waitFor(() -> available.getText().toString().equals("52000.00"));
		// In this mode the table is hidden and the date comes from the extra.
		assertEquals(View.GONE, screen.findViewById(R.id.entrustable_tableLayout).getVisibility());
		assertEquals("20261221", ((EditText) screen.findViewById(R.id.DateEdit)).getText().toString());
		((EditText) screen.findViewById(R.id.OperateEdit)).setText("400");
		screen.findViewById(R.id.Button01).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alerted("修改预约成功");

		EditText after = open(CashBaoReserve.class, intent).findViewById(R.id.CanEdit);
		// Lowering the reservation to 400 raises the available amount by 600, from 52000.00 to
		// 52600.00.
		Broker.waitFor(() -> after.getText().toString().equals("52600.00"));
	}
}
