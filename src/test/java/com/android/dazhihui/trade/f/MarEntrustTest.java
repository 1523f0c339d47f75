/*
 * Robolectric tests drive the margin order screen against a local broker server that is started
 * and logged into before each test and stopped after it. Each test opens the screen with an Intent
 * carrying a mode mark and an optional code, then types into fields, clicks, and waits with
 * until(). until() advances the main looper so the screen's timed refresh and its replies get
 * handled. operate() and confirm() go in that order: the first clears the last alert, taps the
 * order button and waits for the confirmation dialog, and the second presses that dialog's
 * positive button. Assertions read shown text, colors, spinner items, dialogs, toasts and the
 * server's stored holdings.
 */
package com.android.dazhihui.trade.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.Broker;
import com.android.dazhihui.Constants;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.util.ColorUtil;
import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MarEntrustTest {
	/**
	 * Tests read its state JSON to check holdings after transfers.
	 */
	private BrokerServer server;
	/**
	 * Holds the activity last built by open(); every view helper looks ids up in it, so calling
	 * open() again retargets them all.
	 */
	private MarEntrust screen;

	@Before
	public void setUp() throws Exception {
		server = Broker.start();
		Broker.login("10001", "111111", R.id.login_margin);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Extras come as name/value pairs. Integer values are put as ints and any other value is cast
	 * to String, so a non-String, non-Integer value or an odd-length list throws. Example:
	 * "also_mark", -2 is put as int -2.
	 */
	private MarEntrust open(int mark, String code, Object... extras) {
		Intent intent = new Intent().putExtra("margin_trading_mark", mark).putExtra("scode", code);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		screen = Robolectric.buildActivity(MarEntrust.class, intent).setup().get();
		return screen;
	}

	/** 让时钟走（界面的定时刷新随之运行），直到条件成立 */
	static void until(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds of 200 ms looper time plus 20 ms real sleep. The real sleep gives
		// work outside the main looper time to finish before the next check.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	private TextView view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	private void type(int id, String text) {
		view(id).setText(text);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Gives "" instead of null when no alert exists, so callers can compare with equals inside
	 * until().
	 */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/** 点委托按钮，返回确认框的标题与内容 */
	private String operate() throws Exception {
		// Resetting first means the wait below only sees the dialog this click opens, not an
		// earlier one.
		ShadowAlertDialog.reset();
		click(R.id.operate_btn);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Title and message are joined with "|", so tests can check the title with startsWith and
		// the message with endsWith or contains.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + "|" + alert();
	}

	private void confirm() throws Exception {
		// The dialog is taken before the reset so its button can still be clicked, and a later
		// alert() then sees only the result message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 同一代码在两个市场：在选择框里点第 row 行 */
	private void pick(int row) throws Exception {
		// Waits for the dialog that holds entrust_stocklist, not just any latest dialog.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.entrust_stocklist) != null);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.entrust_stocklist);
		// The row's own adapter view is passed, with the row used as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void aCodeFillsTheQuoteAndAShortCodeClearsIt() throws Exception {
		// The code typed below exists on two markets, so the picker opens with two rows.
		open(101, null);
		type(R.id.stock_code_et, "000001");
		until(() -> ShadowDialog.getLatestDialog() != null);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.entrust_stocklist);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("上海  000001  上证指数", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		pick(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("平安银行", text(R.id.stock_name_text));
		assertEquals("深圳 0600001001", ((Spinner) screen.findViewById(R.id.account_spinner1)).getSelectedItem());
		int[] ids = { R.id.price_now_text, R.id.price_before_text, R.id.price_rise_text, R.id.price_drop_text, R.id.buy01_price_text,
				R.id.buy03_price_text, R.id.buy05_price_text, R.id.sell01_price_text, R.id.sell05_price_text, R.id.buy01_num_text,
				R.id.buy02_num_text, R.id.sell01_num_text, R.id.stock_price_et };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shown[i] = text(ids[i]);
		}
		// 卖一为买入的默认价；量以手（100 股）显示，余数舍去
		assertArrayEquals(new String[] { "10.02", "10.00", "11.00", "9.00", "10.02", "10.00", "9.98", "10.03", "10.07", "123", "246", "617", "10.03" }, shown);
		// Colors compare with the previous close 10.00: buy one at 10.02 is UP, buy three at 10.00
		// is white, and buy five at 9.98 is DOWN.
		assertEquals(ColorUtil.UP, view(R.id.buy01_price_text).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, view(R.id.buy03_price_text).getCurrentTextColor());
		assertEquals(ColorUtil.DOWN, view(R.id.buy05_price_text).getCurrentTextColor());

		// Five digits is short of a full code, so every quote field and the name are cleared.
		type(R.id.stock_code_et, "00000");
		for (int id : ids) {
			assertEquals("", text(id));
		}
		assertEquals("", text(R.id.stock_name_text));
	}

	@Test
	public void aNewCodeOnOneMarketFillsWhenItsReplyComesAfterTheInputPause() throws Exception {
		open(101, "000001");
		pick(1);
		assertEquals("上证指数", text(R.id.stock_name_text));
		type(R.id.stock_code_et, "600036");
		// 应答到来之前输入已停下：updateData 不再弹出选择框
		for (int i = 0; i < 100 && !screen.refreshThread.inputDue; i++) {
			Thread.sleep(50);
		}
		screen.updateData();
		until(() -> text(R.id.stock_name_text).equals("招商银行"));
	}

	@Test
	public void theLargestQuantityFollowsAccountPriceAndTimer() throws Exception {
		// Mode 102 shows the sellable quantity. The second account in the spinner shows 0 for this
		// code.
		open(102, "000001");
		pick(0);
		until(() -> text(R.id.can_num_value_text).equals("3000"));
		((Spinner) screen.findViewById(R.id.account_spinner1)).setSelection(1);
		until(() -> text(R.id.can_num_value_text).equals("0"));

		// In mode 101 the buyable quantity follows the price: 6500 at the default price and 5200
		// at 10.00.
		open(101, "600000");
		until(() -> text(R.id.can_num_value_text).equals("6500"));
		type(R.id.stock_price_et, "10.00");
		until(() -> text(R.id.can_num_value_text).equals("5200"));
		// 别处的一笔买入花掉 10000 元，定时刷新后可买数量随之减少
		TradeBlock[] order = { new TradeBlock(TradeHelper.createRequest("12134").put("1026", "0").put("1019", "0600001001")
				.put("1036", "000001").put("1041", "10").put("1040", "1000").getBytes()) };
		// The order is sent outside the screen, so only the timed refresh picks up the spent
		// funds. 10000 at price 10.00 is 1000 shares, so 5200 becomes 4200.
		new NetRequest(order, 21000, 0).execute(0);
		until(() -> text(R.id.can_num_value_text).equals("4200"));
	}

	@Test
	public void tappingAPriceFillsItAndTheButtonsStep() throws Exception {
		// This code quotes with three decimals, so filled prices and the step buttons work in
		// steps of 0.001.
		open(101, "510050");
		until(() -> text(R.id.stock_price_et).equals("2.513"));
		// Each tapped row fills the price at the same index in prices.
		int[] rows = { R.id.buy_3, R.id.sall_2, R.id.zuixin_1, R.id.zuoshou_1, R.id.zhangting_1, R.id.dieting_1 };
		String[] prices = { "2.510", "2.514", "2.512", "2.500", "2.750", "2.250" };
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			assertEquals(prices[i], text(R.id.stock_price_et));
		}
		// price_add_btn raises the price by 0.001 and price_plus_btn lowers it: 2.250 → 2.251 →
		// 2.249.
		click(R.id.price_add_btn);
		assertEquals("2.251", text(R.id.stock_price_et));
		click(R.id.price_plus_btn);
		click(R.id.price_plus_btn);
		assertEquals("2.249", text(R.id.stock_price_et));
		// Quantity steps by 100 a tap: two num_add_btn taps give 200, and one num_plus_btn tap
		// gives 100.
		click(R.id.num_add_btn);
		click(R.id.num_add_btn);
		assertEquals("200", text(R.id.stock_operate_et));
		click(R.id.num_plus_btn);
		assertEquals("100", text(R.id.stock_operate_et));
	}

	@Test
	public void theOperateButtonChecksConfirmsAndSends() throws Exception {
		open(101, null);
		// The checks run in order (empty fields, then code length, then whether the quote has
		// arrived), and each failure only shows a toast.
		click(R.id.operate_btn);
		assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
		type(R.id.stock_code_et, "60000");
		type(R.id.stock_price_et, "8");
		type(R.id.stock_operate_et, "100");
		click(R.id.operate_btn);
		assertEquals("　　股票代码须为完整 6 位。", ShadowToast.getTextOfLatestToast());
		type(R.id.stock_code_et, "600000");
		click(R.id.operate_btn);
		assertEquals("　　正在获取数据中，请稍候……", ShadowToast.getTextOfLatestToast());

		until(() -> text(R.id.can_num_value_text).equals("6500"));
		type(R.id.stock_operate_et, "1000");
		String dialog = operate();
		// The entry price shown is 7.96 while the latest is 7.95. The deviation is (7.96 − 7.95) /
		// 7.95 ≈ 0.126%, shown as 0.13%.
		assertTrue(dialog, dialog.startsWith("您确认买入吗？|证券代码:600000\n证券名称:浦发银行\n买入价格:7.96\n买入数量:1000\n"));
		assertTrue(dialog, dialog.endsWith("最新价7.95，昨收8.00，委托价偏离0.13%"));
		// 1000 is within the 6500 limit, so no warning is shown.
		assertFalse(dialog, dialog.contains("交易可能不会成功"));
		confirm();
		assertEquals("　　委托请求提交中，请稍候……", ShadowToast.getTextOfLatestToast());
		until(() -> alert().equals("　　委托请求提交成功。合同号为：100001"));
		// A successful order clears the code field.
		assertEquals("", text(R.id.stock_code_et));

		type(R.id.stock_code_et, "600000");
		// After the 1000-share buy, the buyable quantity falls from 6500 to 5500.
		until(() -> text(R.id.can_num_value_text).equals("5500"));
		type(R.id.stock_operate_et, "9900");
		// 9900 exceeds 5500. The dialog warns but still lets the order go, and the server then
		// rejects it, naming the limit.
		assertTrue(operate().contains("买入的数量大于最大可买，\n交易可能不会成功。"));
		confirm();
		until(() -> alert().equals("委托数量超过最大可委托数量5500"));
	}

	@Test
	public void aChosenRepayContractFillsTheFormAndGoesWithTheOrder() throws Exception {
		// Mode 302 adds the repay contract spinner, which starts on the unspecified choice.
		open(302, "000001");
		pick(0);
		final Spinner repay = screen.findViewById(R.id.spinner1);
		final View button = screen.findViewById(R.id.button1);
		assertEquals("不指定合约还款", repay.getSelectedItem());
		until(() -> text(R.id.also_value_text).equals("6500.00"));
		// The contract button stays hidden until a spinner choice other than the first is made.
		assertEquals(View.INVISIBLE, button.getVisibility());
		repay.setSelection(1);
		until(() -> button.getVisibility() == View.VISIBLE);
		assertEquals("选择合约编号", text(R.id.button1));

		button.performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog contracts = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "HY000001  平安银行  应还 5000.00", "HY000002  平安银行  应还 1500.00" }, contracts.getItems());
		contracts.clickOnItem(1);
		assertEquals("HY000002", text(R.id.button1));
		// Picking a contract puts its number on the button and its amount owed in the repay value.
		assertEquals("1500.00", text(R.id.also_value_text));

		type(R.id.stock_operate_et, "100");
		until(() -> text(R.id.can_num_value_text).equals("3000"));
		// The chosen contract number goes into the confirmation text.
		assertTrue(operate().contains("卖出数量:100\n合约编号：HY000002\n"));
		confirm();
		until(() -> alert().startsWith("　　委托请求提交成功"));
		// 卖得 1002 元只还了选中的合约
		ShadowAlertDialog.reset();
		button.performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// HY000002 falls by the 1002 received, 1500.00 − 1002 = 498.00, while HY000001 keeps
		// 5000.00.
		assertArrayEquals(new CharSequence[] { "HY000001  平安银行  应还 5000.00", "HY000002  平安银行  应还 498.00" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void backWhileAnOrderIsPendingShowsTheNoticeAndATimeoutItsMessage() throws Exception {
		open(101, "600000");
		until(() -> text(R.id.can_num_value_text).equals("6500"));
		type(R.id.stock_operate_et, "100");
		operate();
		// The order request connects to a loopback socket with backlog 1 that is never accepted,
		// so it gets no reply. requestTimeout of 1 ends the wait. Both are set after the dialog
		// opened, so only the order goes there.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Constants.serverPort = silent.getLocalPort();
			Constants.requestTimeout = 1;
			confirm();
			// Back returns false while the order is pending, and the sent notice becomes the
			// latest alert.
			assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals("委托请求已发送，请查询当日委托，确认是否成功提交", alert());
			until(() -> alert().equals("请求超时，请查询当日委托，确认是否成功提交 "));
		}
	}

	@Test
	public void theConfirmDialogWarnsOfLimitsAndShortSales() throws Exception {
		// Mode 304 is short selling. Price 9 is above the limit-up price 8.80 shown in the
		// confirmation, and 6600 is above the 6500 limit, so both warnings appear along with the
		// exchange rule line.
		open(304, "600000");
		until(() -> text(R.id.can_num_value_text).equals("6500"));
		type(R.id.stock_price_et, "9");
		type(R.id.stock_operate_et, "6600");
		String dialog = operate();
		assertTrue(dialog, dialog.startsWith("您确认融券卖出吗？|"));
		assertTrue(dialog, dialog.contains("\t\t卖出的价格高于涨停价，\n卖出的数量大于最大可卖，\n交易可能不会成功。\n\n\t\t交易所规定融券卖出价格不能低于最新成交价"));
		// Unlike the buy in mode 101, this dialog has no latest-price deviation line.
		assertFalse(dialog, dialog.contains("最新价7.95"));
		type(R.id.stock_price_et, "7");
		type(R.id.stock_operate_et, "100");
		dialog = operate();
		// Price 7 is below the limit-down price, and 100 is within the limit, so only the
		// low-price warning remains.
		assertTrue(dialog, dialog.contains("\t\t卖出的价格低于跌停价，\n交易可能不会成功。"));
		assertFalse(dialog, dialog.contains("高于涨停价") || dialog.contains("数量大于"));
	}

	@Test
	public void eachModeHasItsLabelsAndRepayControls() throws Exception {
		int[] marks = { 101, 102, 201, 202, 301, 302, 303, 304, 305, 306 };
		String[] expected = { "担保品买入 买入 可买数量:", "担保品卖出 卖出 可卖数量:", "担保品划入 划入 可划入数量:", "担保品划出 划出 可划出数量:",
				"融资买入 买入 可买数量:", "卖券还款 卖出 可卖数量: 不指定合约还款", "现券还券 还券 可还数量:", "融券卖出 卖出 可卖数量:",
				"买券还券 买入 可买数量: 不指定合约还券", "直接还款 还款 可还金额: 不指定合约还款" };
		for (int i = 0; i < marks.length; i++) {
			open(marks[i], null);
			String shown = text(R.id.mainmenu_upbar) + " " + text(R.id.operate_btn) + " " + text(R.id.can_num_text);
			// The spinner's selection is appended only when AlsoType is visible, which the
			// expected strings show for marks 302, 305 and 306.
			if (screen.findViewById(R.id.AlsoType).getVisibility() == View.VISIBLE) {
				shown += " " + ((Spinner) screen.findViewById(R.id.spinner1)).getSelectedItem();
			}
			assertEquals(expected[i], shown);
			// In every mode the price label is the button text followed by "价格".
			assertEquals(text(R.id.operate_btn) + "价格", text(R.id.stock_price_text));
		}
		// 划入划出不查最大数量
		open(201, "600000");
		until(() -> text(R.id.stock_name_text).length() > 0);
		// Three seconds of looper time let the timed refresh run, yet the quantity field stays
		// empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", text(R.id.can_num_value_text));
		// 启动参数带来的合约
		open(305, "600000", "also_mark", -2, "also_serialNum", "HY000004", "also_need", "500");
		until(() -> text(R.id.button1).equals("HY000004") && text(R.id.can_num_value_text).equals("500"));
		assertEquals("500", text(R.id.also_value_text));
		// With the contract supplied by the Intent, the code field can't take focus.
		assertFalse(screen.findViewById(R.id.stock_code_et).isFocusable());
	}

	/** 在 mark 界面把 code 的 quantity 股划入或划出，返回结果的提示 */
	private String transfer(int mark, String code, String quantity) throws Exception {
		open(mark, code);
		until(() -> text(R.id.stock_price_et).length() > 0);
		// 账号在定时刷新时取得
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		type(R.id.stock_operate_et, quantity);
		operate();
		confirm();
		// Waits for any alert, whether success or refusal, and returns its message.
		until(() -> alert().length() > 0);
		return alert();
	}

	@Test
	public void transfersMoveSharesBetweenTheNormalAndTheCreditAccount() throws Exception {
		// After 1500 moves, the two accounts hold 1500 and 3500, and the next transfer of 1600 is
		// refused with a limit of 1500.
		assertTrue(transfer(201, "600000", "1500").startsWith("　　委托请求提交成功"));
		assertEquals(1500, server.state.getJSONObject("holdings").getJSONObject("A100001001").getInt("600000"));
		assertEquals(3500, server.state.getJSONObject("holdings").getJSONObject("E600001001").getInt("600000"));
		assertEquals("委托数量超过最大可委托数量1500", transfer(201, "600000", "1600"));
		assertTrue(transfer(202, "510050", "2500").startsWith("　　委托请求提交成功"));
		assertEquals(2500, server.state.getJSONObject("holdings").getJSONObject("A100001001").getInt("510050"));
	}

	@Test
	public void theServerRefusesUnknownCodesAndZeroPrices() throws Exception {
		open(101, "600000");
		until(() -> text(R.id.can_num_value_text).equals("6500"));
		// An unknown code clears the name.
		type(R.id.stock_code_et, "999999");
		until(() -> text(R.id.stock_name_text).isEmpty());
		type(R.id.stock_code_et, "600000");
		until(() -> text(R.id.stock_name_text).equals("浦发银行"));
		// A zero price gets past the screen's checks and is refused by the server.
		type(R.id.stock_price_et, "0");
		type(R.id.stock_operate_et, "100");
		operate();
		confirm();
		until(() -> alert().equals("委托价格不能为0"));
	}
}
