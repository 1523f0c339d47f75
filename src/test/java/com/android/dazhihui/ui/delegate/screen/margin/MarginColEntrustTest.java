/*
 * Robolectric tests drive the collateral transfer screen, opened with type 0 for transfer in or 1
 * for transfer out, against a local broker server. setUp clears MarginData.items before login, so
 * open() can wait until the table has loaded for this test. Tests type a code or tap a table row,
 * wait for the available-quantity text, and submit through a ConfirmDialog found by its fragment
 * tag. Results are checked through shown alert messages, table rows, and the server's holdings and
 * orders.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.Broker.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.Broker;
import com.android.dazhihui.Constants;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.ui.widget.ConfirmDialog;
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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarginColEntrustTest {
	private BrokerServer server;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		server = Broker.start();
		// Cleared so that open() waits for this test's load and not for a list left behind by an
		// earlier test.
		MarginData.items = null;
		Broker.login("10001", "111111", R.id.login_margin);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** 打开转入（0）或转出（1），等普通账号与表格读完 */
	private void open(int type) throws Exception {
		screen = Robolectric.buildActivity(MarginColEntrustActivity.class, new Intent().putExtra("type", type)).setup().get();
		// Waits both for the data and for the 600000 row to be drawn.
		Broker.waitFor(() -> MarginData.items != null && row("600000") != null);
	}

	private View table() {
		// The table is the second child of the submit button's grandparent, and every row lookup
		// depends on this layout path.
		return ((ViewGroup) screen.findViewById(R.id.btn).getParent().getParent()).getChildAt(1);
	}

	/** 表格中代码为 code 的一行的各列 */
	private List<String> row(String code) {
		// Returns every text of the row whose cell shows code, or null when no cell shows it.
		TextView cell = findText(table(), code);
		return cell == null ? null : Broker.texts((View) cell.getParent());
	}

	private void tapRow(String code) {
		((View) findText(table(), code).getParent()).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** 点确定，返回确认框（没有时为 null） */
	private AlertDialog submit() {
		screen.findViewById(R.id.btn).performClick();
		// Idling lets the fragment transaction show the dialog. The fragment is absent when a
		// check stopped the submit.
		shadowOf(Looper.getMainLooper()).idle();
		ConfirmDialog dialog = (ConfirmDialog) screen.getFragmentManager().findFragmentByTag("ConfirmDialog");
		return dialog == null ? null : (AlertDialog) dialog.getDialog();
	}

	private static List<String> messages() {
		List<String> found = new ArrayList<String>();
		// Collects the messages of all alerts shown so far, so a result stays visible even after
		// later dialogs.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				found.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return found;
	}

	private int held(String account, String code) throws Exception {
		return server.state.getJSONObject("holdings").getJSONObject(account).getInt(code);
	}

	@Test
	public void transfersInFromTheNormalAccount() throws Exception {
		open(0);
		// 同时等待的几个请求共用一个进度框，读完即关闭
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("深圳 0600001001", text(R.id.sp_xygd));
		assertEquals("深圳 0100001001", text(R.id.sp_ptgd));
		// Column 2 is the quantity the tests watch fall after a transfer, and the last column is
		// the account.
		assertEquals(List.of("000001", "平安银行", "5000", "5000", "10.02", "10.00", "50100.00", "2", "270011", "10001", "0100001001"), row("000001"));
		type(R.id.et_code, "000001");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转5000股"));
		assertEquals("平安银行", text(R.id.tv_name));
		// 另选普通账号，可划转数量按它重查
		screen.findViewById(R.id.sp_ptgd).performClick();
		// Item 1 is the other normal account, which holds none of this code.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转0股"));

		// Tapping a row fills the code, the name and both accounts from that row.
		tapRow("600000");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转3000股"));
		assertEquals("600000 浦发银行 上海 E600001001 上海 A100001001",
				String.join(" ", text(R.id.et_code), text(R.id.tv_name), text(R.id.sp_xygd), text(R.id.sp_ptgd)));
		type(R.id.et_count, "1000");
		AlertDialog dialog = submit();
		assertEquals("担保品转入", shadowOf(dialog).getTitle());
		assertEquals("信用账号: 上海 E600001001\n普通账号: 上海 A100001001\n证券代码: 600000\n委托数量: 1000\n\n是否交易？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Broker.waitFor(() -> messages().contains("划转成功，委托编号：100001"));
		// The 600000 row falls from 3000 to 2000 after 1000 moves.
		Broker.waitFor(() -> row("600000") != null && row("600000").get(2).equals("2000"));
		assertEquals("", text(R.id.et_code));
		assertEquals(3000, held("E600001001", "600000"));
	}

	@Test
	public void aCodeTypedBeforeTheAccountsArriveIsLookedUp() throws Exception {
		// 打开时的请求发往不应答的端口，普通账号还没有读到
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int port = Constants.serverPort;
			Constants.serverPort = silent.getLocalPort();
			screen = Robolectric.buildActivity(MarginColEntrustActivity.class, new Intent().putExtra("type", 0)).setup().get();
			// accept() returns once the screen has connected. Restoring the port then lets the
			// typed code reach the real server.
			silent.accept();
			Constants.serverPort = port;
			type(R.id.et_code, "000001");
			Broker.waitFor(() -> text(R.id.tv_name).equals("平安银行"));
		}
	}

	@Test
	public void transfersOutToTheNormalAccount() throws Exception {
		open(1);
		// In transfer-out mode the last column shows the credit account.
		assertEquals("0600001001", row("000001").get(10));
		type(R.id.et_code, "600000");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转2000股"));
		assertEquals("上海 E600001001", text(R.id.sp_xygd));

		tapRow("000001");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转3000股"));
		assertEquals("000001 深圳 0600001001 深圳 0100001001", String.join(" ", text(R.id.et_code), text(R.id.sp_xygd), text(R.id.sp_ptgd)));
		type(R.id.et_count, "500");
		AlertDialog dialog = submit();
		assertEquals("担保品转出", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Broker.waitFor(() -> messages().contains("划转成功，委托编号：100001"));
		Broker.waitFor(() -> row("000001") != null && row("000001").get(2).equals("2500"));
		// The normal account goes from 5000 to 5500, and the row falls from 3000 to 2500.
		assertEquals(5500, held("0100001001", "000001"));
	}

	@Test
	public void aRowTappedAfterATransferKeepsItsOwnAccount() throws Exception {
		open(0);
		tapRow("000001");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转5000股"));
		type(R.id.et_count, "5000");
		submit().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Moving all 5000 removes the 000001 row.
		Broker.waitFor(() -> row("000001") == null && row("600000") != null);
		tapRow("600000");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转3000股"));
		// The 600000 row brings its own normal account, not the one the earlier 000001 row set.
		assertEquals("上海 A100001001", text(R.id.sp_ptgd));
	}

	@Test
	public void badInputOrNoLoginSendsNothing() throws Exception {
		open(0);
		assertNull(submit());
		assertEquals("  证券代码、划转数量都必须填写。", ShadowToast.getTextOfLatestToast());
		type(R.id.et_code, "000001");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转5000股"));
		assertNull(submit());
		// A code without a quantity fails with a second toast.
		assertEquals(2, ShadowToast.shownToastCount());
		// 1.5 is not a multiple of 100.
		type(R.id.et_count, "1.5");
		assertNull(submit());
		assertEquals(" 划转数量必须为100的整数倍。 ", ShadowToast.getTextOfLatestToast());

		// 会话已结束：既不查代码也不划转
		TradeHelper.session = 0;
		type(R.id.et_code, "600000");
		type(R.id.et_count, "100");
		submit().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ten idle rounds with real sleeps leave time for any request, and none should be made.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("", text(R.id.tv_name));
		// The toast count is still three, from the checks above, and the server holds no order.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(0, server.state.getJSONArray("orders").length());
	}

	@Test
	public void aRefusedTransferShowsTheServersErrorAndAFailedOneSaysSo() throws Exception {
		open(0);
		tapRow("600000");
		Broker.waitFor(() -> text(R.id.tv_ava_count).equals("可划转3000股"));
		type(R.id.et_count, "4000");
		AlertDialog dialog = submit();
		// 4000 exceeds 3000. The dialog warns, but the order is still sent.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("委托数量: 4000\n划转数量大于最大可划转数量，划转可能不成功。\n\n是否交易？"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Broker.waitFor(() -> messages().contains("委托数量超过最大可委托数量3000"));
		// The refused transfer leaves the normal account's 3000 shares in place.
		assertEquals(3000, held("A100001001", "600000"));

		// With the server stopped, looking up a code fails with a connection toast.
		server.stop();
		type(R.id.et_code, "000001");
		Broker.waitFor(() -> "　　连接失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
