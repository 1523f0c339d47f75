/*
 * Drives TradeLogin, TradeMenu and DepartTable against a BrokerServer started fresh for each test.
 * It covers good, margin and refused logins and department picking. It also covers how the
 * department list handles empty results, unknown brokers and timeouts. Screens are built with
 * Robolectric, and all waits go through Broker.waitFor.
 */
package com.android.dazhihui.trade;

import static com.android.dazhihui.Broker.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.Broker;
import com.android.dazhihui.Constants;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.f.CashBaoReserve;
import com.android.dazhihui.trade.f.CashCancel;
import com.android.dazhihui.trade.f.DepartTable;
import com.android.dazhihui.trade.f.MarEntrust;
import com.android.dazhihui.trade.f.TradeMenu;
import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	private BrokerServer server;

	@Before
	public void setUp() throws Exception {
		server = Broker.start();
		// Set after Broker.start. The department tests need this code to be known to the server,
		// and one test swaps it for an unknown code.
		TradeConfig.brokerCodes = new String[] { "8001" };
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static TradeLogin fill(String account, String password) {
		return fill(Robolectric.buildActivity(TradeLogin.class).setup(), account, password);
	}

	/**
	 * Taking the controller lets a test later pause and resume the same activity.
	 */
	private static TradeLogin fill(ActivityController<TradeLogin> controller, String account, String password) {
		TradeLogin login = controller.get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		return login;
	}

	private static Intent clickItem(Activity menu, int position) {
		ListView list = menu.findViewById(R.id.trade_menu_list);
		// Passes no row view and uses the position as the id. The result is the next activity the
		// menu started, or null if it started none.
		list.performItemClick(null, position, position);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void aGoodLoginOpensTheMenuOfItsType() throws Exception {
		TradeLogin login = fill("10001", "111111");
		login.findViewById(R.id.login_button).performClick();
		// The screen finishing signals that the login completed and the menu was started.
		Broker.waitFor(() -> login.isFinishing());
		assertEquals(TradeMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new String[] { "2", "0100001001", "1" }, TradeHelper.accounts[0]);
		assertArrayEquals(new String[] { "10001", "111111" }, TradeConstants.loginInfo);

		TradeMenu menu = Robolectric.buildActivity(TradeMenu.class).setup().get();
		assertTrue(texts(menu.getWindow().getDecorView()).containsAll(List.of("普通交易", "现金宝信息查询", "预约取款")));
		// Positions 3 and 4 of the normal menu open the cancel and reservation screens with the
		// extras those screens read.
		Intent cancel = clickItem(menu, 3);
		assertEquals(CashCancel.class.getName(), cancel.getComponent().getClassName());
		assertEquals(3158, cancel.getIntExtra("screenId", 0));
		Intent reserve = clickItem(menu, 4);
		assertEquals(CashBaoReserve.class.getName(), reserve.getComponent().getClassName());
		assertEquals(0, reserve.getIntExtra("id_Mark", -1));
	}

	@Test
	public void aMarginLoginListsTheOrderModes() throws Exception {
		// Broker.login waits until a session arrives, so the assertions below see the stored
		// account row and trade type.
		Broker.login("10001", "111111", R.id.login_margin);
		assertEquals(1, TradeLogin.tradeType);
		assertArrayEquals(new String[] { "2", "0600001001", "1" }, TradeHelper.accounts[0]);
		TradeMenu menu = Robolectric.buildActivity(TradeMenu.class).setup().get();
		ListView list = menu.findViewById(R.id.trade_menu_list);
		assertEquals(10, list.getCount());
		assertTrue(texts(menu.getWindow().getDecorView()).containsAll(List.of("融资融券", "担保品买入", "卖券还款")));
		assertEquals("直接还款", list.getItemAtPosition(9));
		// Position 5 opens the order screen. Building it with that same intent checks that it sets
		// up from those extras without throwing.
		Intent order = clickItem(menu, 5);
		assertEquals(MarEntrust.class.getName(), order.getComponent().getClassName());
		assertEquals(302, order.getIntExtra("margin_trading_mark", 0));
		Robolectric.buildActivity(MarEntrust.class, order).setup();
	}

	@Test
	public void aRefusedLoginShowsTheMessageAndNoMenu() throws Exception {
		TradeLogin login = fill("10001", "999999");
		login.findViewById(R.id.login_button).performClick();
		// The server's refusal text is shown as sent. An emptied account makes the server name the
		// missing field instead.
		Broker.alerted("账号或密码错误");
		((EditText) login.findViewById(R.id.login_account)).setText("");
		login.findViewById(R.id.login_button).performClick();
		Broker.alerted("缺少字段1016");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Still 0, because Broker.start cleared it and neither attempt succeeded.
		assertEquals(0, TradeHelper.session);
	}

	@Test
	public void aPickedDepartmentGoesBackToTheLoginAndIsChecked() throws Exception {
		ActivityController<TradeLogin> controller = Robolectric.buildActivity(TradeLogin.class).setup();
		TradeLogin login = fill(controller, "10001", "111111");
		// A second click while a pick is pending must start nothing, as the null check below
		// confirms.
		login.findViewById(R.id.login_depart).performClick();
		login.findViewById(R.id.login_depart).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("上海", open.getStringExtra("region"));
		DepartTable table = Robolectric.buildActivity(DepartTable.class, open).setup().get();
		ListView list = table.findViewById(R.id.DepartTable_ListView);
		Broker.waitFor(() -> texts(list).contains("2、上海静安营业部"));
		// Position 1 is the second row, the one the wait above looked for.
		list.performItemClick(null, 1, 1);
		assertTrue(table.isFinishing());
		assertFalse(TradeLogin.selectingDepart);

		// Pausing and resuming makes the login screen show the chosen department on its button.
		// Logging in then fails because the server does not place account 10001 in that
		// department.
		controller.pause().resume();
		assertEquals("上海静安营业部", ((android.widget.Button) login.findViewById(R.id.login_depart)).getText().toString());
		login.findViewById(R.id.login_button).performClick();
		Broker.alerted("该账号不属于所选营业部");
	}

	private static DepartTable departs(String region) {
		return Robolectric.buildActivity(DepartTable.class, new Intent().putExtra("region", region)).setup().get();
	}

	@Test
	public void theDepartmentListHandlesNoRowsFailuresAndBack() throws Exception {
		DepartTable empty = departs("深圳");
		ListView list = empty.findViewById(R.id.DepartTable_ListView);
		// A region with no departments shows a single placeholder row, and tapping it toasts
		// instead of choosing.
		Broker.waitFor(() -> texts(list).contains("- 无记录 -"));
		list.performItemClick(null, 0, 0);
		assertEquals("未从服务器上取到数据请重试！", ShadowToast.getTextOfLatestToast());
		// Set by hand so the back key can be seen clearing it.
		TradeLogin.selectingDepart = true;
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(TradeLogin.selectingDepart);

		// An unknown broker code makes the list toast a read failure.
		TradeConfig.brokerCodes = new String[] { "9999" };
		departs("上海");
		Broker.waitFor(() -> "没有券商9999　　读取失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDepartmentListToastsATimeout() throws Exception {
		// The socket is never accepted or answered, so the request can only end by timing out. The
		// try block closes it afterwards.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Constants.serverPort = silent.getLocalPort();
			Constants.requestTimeout = 1;
			departs("上海");
			// Up to 100 rounds, each moving the simulated clock 200 ms and sleeping 50 ms, until
			// the timeout toast appears.
			for (int i = 0; i < 100 && !"  网络连接超时请重试......".equals(ShadowToast.getTextOfLatestToast()); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(50);
			}
			assertEquals("  网络连接超时请重试......", ShadowToast.getTextOfLatestToast());
		}
	}
}
