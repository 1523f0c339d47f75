/*
 * Robolectric tests that open MainMenuScreen against the in-process BrokerServer, which is started
 * before each test and stopped after it. Each test seeds favourites through NavUtil, opens the
 * activity and waits for the quote table to fill. It then taps lists and grids or sends key and
 * touch events, confirms the AlertDialogs that appear, and checks the intents started, the static
 * fields of Constants, TradeConstants and TradeHelper, and the "dzh" preferences. Tests also edit
 * server.state directly to change what the server answers next, for example its clock or the
 * latest price of a quote.
 */
package com.android.dazhihui.view;

import static com.android.dazhihui.Broker.findText;
import static com.android.dazhihui.Broker.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.Broker;
import com.android.dazhihui.Constants;
import com.android.dazhihui.WarnActivity;
import com.android.dazhihui.storage.LocalStore;
import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.f.TradeMenu;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.NavUtil;
import com.android.dazhihui.widget.TableLayout;
import com.android.dazhihui.widget.WorkSpace;
import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {
	/**
	 * Kept so tearDown can stop it and so tests can read and edit its live state JSON.
	 */
	private BrokerServer server;

	@Before
	public void setUp() throws Exception {
		server = Broker.start();
		// These are static fields, and a test such as the margin-switch one sets tradeType to 1,
		// so each test starts again from ordinary trading with no cached codes.
		TradeLogin.tradeType = 0;
		TradeConstants.mineCodes = null;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Creates a LocalStore over the application before NavUtil saves, then stores the given codes
	 * in order, duplicates included, so the screen finds them when it opens.
	 */
	private static void favourites(String... codes) {
		new LocalStore(RuntimeEnvironment.getApplication());
		NavUtil.setFreeStocks(codes);
		NavUtil.saveFreeStocks();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and its
	 * first timed refresh is queued on the paused main looper.
	 */
	private static MainMenuScreen open(Intent intent) {
		return Robolectric.buildActivity(MainMenuScreen.class, intent).setup().get();
	}

	/** 第一次定时刷新时任务栏已有高度，界面请求行情；等表格有 rows 行 */
	private static TableLayout table(MainMenuScreen screen, int rows) throws Exception {
		final TableLayout table = screen.findViewById(R.id.mainmenu_tableLayout);
		// Advancing the main looper clock by one second lets the delayed first refresh run. The
		// rows are filled only once the server's reply comes back over the socket, which is why
		// waitFor is used rather than a single check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Broker.waitFor(() -> table.getRowCount() == rows);
		return table;
	}

	/**
	 * Calls the list's item-click listener directly with a null view and with the position also
	 * used as the id, so no layout or real touch is needed.
	 */
	private static void tap(MainMenuScreen screen, int listId, int position) {
		AdapterView<?> list = screen.findViewById(listId);
		list.performItemClick(null, position, position);
	}

	private static AlertDialog dialog() {
		// The cast assumes that the dialog shown most recently is an AlertDialog, which holds for
		// every dialog these tests open.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Used for single-choice dialogs: clicks the option whose text matches inside the dialog's
	 * window, then presses the positive button.
	 */
	private static void pick(String option) {
		findText(dialog().getWindow().getDecorView(), option).performClick();
		confirm();
	}

	private static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the button handler posted, so the assertions that follow see
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences store() {
		// Mode 0 is Context.MODE_PRIVATE; the tests read the keys FREE_STOCKS and RECENT_CODES
		// from this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("dzh", 0);
	}

	/**
	 * Scans the server's quotes array for the entry whose field "1036" equals code and returns
	 * that live object, or null when there is none. A put on the result changes what the server
	 * answers to the next quote request.
	 */
	private JSONObject quote(String code) throws Exception {
		for (int i = 0; i < server.state.getJSONArray("quotes").length(); i++) {
			if (server.state.getJSONArray("quotes").getJSONObject(i).getString("1036").equals(code)) {
				return server.state.getJSONArray("quotes").getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void startsOnTheHomePageAndShowsTheFavourites() throws Exception {
		favourites("600000", "600036", "000001", "510050", "000002");
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.shanghaizq.dzh");
		// Checks that the package's launcher intent resolves to MainMenuScreen before opening the
		// screen through that same intent.
		assertEquals(MainMenuScreen.class.getName(), launcher.getComponent().getClassName());
		MainMenuScreen screen = open(launcher);
		TableLayout table = table(screen, 5);

		WorkSpace pages = screen.findViewById(R.id.mainmenu_container);
		assertEquals(0, pages.getCurrentPage());
		assertEquals("大智慧", ((TextView) screen.findViewById(R.id.mainmenu_upbar)).getText().toString());
		assertTrue(texts(pages.getChildAt(0)).containsAll(List.of("最新浏览", "我的自选", "涨跌排行", "委托交易", "名称", "最新", "涨幅%", "涨跌", "代码")));
		AdapterView<?> grid = screen.findViewById(R.id.mainmenu_gridall);
		// The full grid has 11 entries, and entry 10 is the one that switches to the settings page
		// (see the grid test below).
		assertEquals(11, grid.getCount());
		assertEquals("系统设定", grid.getItemAtPosition(10));
		AdapterView<?> settings = screen.findViewById(R.id.mainmenu_list);
		assertEquals(13, settings.getCount());
		assertEquals("12.风险提示", settings.getItemAtPosition(11));

		assertEquals(List.of("浦发银行", "7.95", "-0.62%", "-0.05", "600000"), List.of(table.getRows().get(0)));
		assertEquals(List.of("招商银行", "34.85", "-0.99%", "-0.35", "600036"), List.of(table.getRows().get(1)));
		assertEquals(List.of("50ETF", "2.512", "0.48%", "0.012", "510050"), List.of(table.getRows().get(3)));
		assertEquals(List.of("万科A", "8.66", "0.00%", "0.00", "000002"), List.of(table.getRows().get(4)));
		// Price cells take ColorUtil.UP, DOWN or FLAT, while the name and code cells have the
		// fixed ARGB colours asserted below.
		assertEquals(ColorUtil.UP, findText(table, "10.02").getCurrentTextColor());
		assertEquals(ColorUtil.DOWN, findText(table, "-0.35").getCurrentTextColor());
		assertEquals(ColorUtil.FLAT, findText(table, "8.66").getCurrentTextColor());
		assertEquals(0xFFFF9C00, findText(table, "浦发银行").getCurrentTextColor());
		assertEquals(0xFFFFFFFF, findText(table, "万科A").getCurrentTextColor());
		assertEquals(0xFFFFFF00, findText(table, "000002").getCurrentTextColor());
	}

	@Test
	public void moreThanFiftyFavouritesComeInTwoPages() throws Exception {
		String[] known = { "600000", "600036", "000001", "510050", "000002", "600519" };
		// With 60 codes cycled from six known ones (code i is known[i % 6]), the list is longer
		// than the 50 records the server puts in one quote reply, so the 60 rows only arrive if
		// the screen asks twice. The order must also survive, duplicates included.
		String[] codes = new String[60];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = known[i % known.length];
		}
		favourites(codes);
		TableLayout table = table(open(new Intent()), 60);
		assertEquals(List.of(codes), table.getCodes());
	}

	@Test
	public void refreshesEveryIntervalOnlyInMarketHours() throws Exception {
		favourites("600000");
		MainMenuScreen screen = open(new Intent());
		TableLayout table = table(screen, 1);
		// Set only after the first load, so the 15-second interval governs the later refreshes
		// checked in the loop.
		Constants.listRefreshInterval = 15;
		// Each case is a server clock time paired with a distinct latest price, so a value shown
		// in an earlier case cannot satisfy a later check. 09:00 and 15:29 count as market hours;
		// 15:30 and 08:59 do not.
		String[][] cases = { { "09:00", "11.01" }, { "15:29", "11.02" }, { "15:30", "11.03" }, { "08:59", "11.04" } };
		for (String[] c : cases) {
			server.state.put("clock", "2026-12-16 " + c[0] + ":00");
			// Makes the screen fetch the server time; the wait below holds until
			// Constants.serverHour and serverMinute match the clock just set.
			screen.refreshShortcuts();
			int hour = Integer.parseInt(c[0].substring(0, 2));
			int minute = Integer.parseInt(c[0].substring(3));
			Broker.waitFor(() -> Constants.serverHour == hour && Constants.serverMinute == minute);
			quote("600000").put("1181", c[1]);
			// After 14 of the 15 seconds no refresh may have shown the new price; the extra second
			// below reaches the interval.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
			assertFalse(texts(table).contains(c[1]));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			boolean open = !c[0].equals("15:30") && !c[0].equals("08:59");
			if (open) {
				Broker.waitFor(() -> texts(table).contains(c[1]));
				assertEquals(1, table.getRowCount());
			} else {
				// Outside market hours, gives any request 20 rounds of idling and 20 ms sleeps
				// (about 400 ms) to arrive before checking that the price never appeared.
				for (int i = 0; i < 20; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(20);
				}
				assertFalse(c[0], texts(table).contains(c[1]));
			}
		}
	}

	@Test
	public void backReturnsHomeThenAsksToExitAndSearchOpensSearch() throws Exception {
		// The "type" extra 1 opens the screen on page 1 rather than the home page.
		MainMenuScreen screen = open(new Intent().putExtra("type", 1));
		WorkSpace pages = screen.findViewById(R.id.mainmenu_container);
		assertEquals(1, pages.getCurrentPage());
		// On any page but home, Back only returns to page 0 and does not finish the activity.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pages.getCurrentPage());
		assertFalse(screen.isFinishing());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出？", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertTrue(screen.isFinishing());

		// The Search key is sent after the exit was confirmed and still starts SearchStockScreen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(SearchStockScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTappedRowOpensTheMinuteScreenOfThatStock() throws Exception {
		favourites("600000", "600036");
		MainMenuScreen screen = open(new Intent());
		TableLayout table = table(screen, 2);
		((View) findText(table, "招商银行").getParent()).performClick();
		// Clicking the row that holds the name cell starts MinuteScreen. Constants.stockCodeList
		// then holds every table code in order and selectedIndex holds the tapped row's index, 1
		// here.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MinuteScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(List.of("600000", "600036"), List.of(Constants.stockCodeList));
		assertEquals(1, Constants.selectedIndex);
		Activity minute = Robolectric.buildActivity(MinuteScreen.class, next).setup().get();
		assertTrue(texts(minute.getWindow().getDecorView()).contains("招商银行  600036"));
	}

	@Test
	public void aSwipeThatStartsOnARowOnlyTurnsThePage() throws Exception {
		favourites("600000", "600036");
		MainMenuScreen screen = open(new Intent());
		View row = (View) findText(table(screen, 2), "招商银行").getParent();
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// Starts 10 px inside the row's right edge and, with the events 20 ms apart, moves 50 px
		// left at each step, 150 px in all, so the gesture reads as a swipe even though it begins
		// on a row.
		float x = at[0] + row.getWidth() - 10, y = at[1] + row.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], x - i * 50, y, 0));
		}
		// Lets the page change finish. The swipe must land on page 1 without firing the row click,
		// so no activity may have started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((WorkSpace) screen.findViewById(R.id.mainmenu_container)).getCurrentPage());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void gridsTaskBarAndBottomButtonsLeadOn() throws Exception {
		MainMenuScreen screen = open(new Intent().putExtra("type", 1));
		WorkSpace pages = screen.findViewById(R.id.mainmenu_container);
		tap(screen, R.id.mainmenu_gridall, 10);
		assertEquals(2, pages.getCurrentPage());
		// Resets to page 1 before each grid tap so the page each entry leads to can be seen: entry
		// 10 goes to page 2, entry 0 to page 0, entry 2 to TradeLogin when logged out, and entry 1
		// starts nothing and stays on page 1.
		pages.setCurrentPage(1);
		tap(screen, R.id.mainmenu_gridall, 0);
		assertEquals(0, pages.getCurrentPage());
		pages.setCurrentPage(1);
		tap(screen, R.id.mainmenu_gridall, 2);
		assertEquals(TradeLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tap(screen, R.id.mainmenu_gridall, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, pages.getCurrentPage());

		// In the shortcut grid, entry 3 asks for a trade login and entry 1 returns to the home
		// page.
		tap(screen, R.id.mainmenu_gridshortcut, 3);
		assertEquals(TradeLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tap(screen, R.id.mainmenu_gridshortcut, 1);
		assertEquals(0, pages.getCurrentPage());

		findText(screen.findViewById(R.id.mainmenu_btnbar), "系统设置").performClick();
		assertEquals(2, pages.getCurrentPage());
		View buttons = screen.findViewById(R.id.mainmenu_button);
		findText(buttons, "社区").performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://community.example/market/", web.getDataString());
		findText(buttons, "快捷设置").performClick();
		assertEquals(ShortCutSettingScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		findText(buttons, "专家直播").performClick();
		assertEquals("http://news.example/wap/html/1/market/zbxw/1.html", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLoggedInTradeEntryOpensTheMenuOrOffersTheSwitch() throws Exception {
		Broker.login("10001", "111111");
		MainMenuScreen screen = open(new Intent().putExtra("type", 1));
		tap(screen, R.id.mainmenu_gridall, 2);
		// When already logged in, the trade entry offers a list; item 0 opens TradeMenu directly.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(TradeMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tap(screen, R.id.mainmenu_gridshortcut, 3);
		// Item 1 asks to leave the ordinary-trading login for margin trading. Confirming clears
		// the session and the accounts, sets tradeType to 1 and starts TradeLogin.
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("您目前已登录普通交易，是否退出后登录融资融券交易"));
		confirm();
		assertEquals(0, TradeHelper.session);
		assertEquals(0, TradeHelper.accounts.length);
		assertEquals(1, TradeLogin.tradeType);
		assertEquals(TradeLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsApplyAndHoldAfterARestart() throws Exception {
		ActivityController<MainMenuScreen> controller = Robolectric.buildActivity(MainMenuScreen.class, new Intent()).setup();
		MainMenuScreen screen = controller.get();
		// Settings entries 0, 1, 9 and 12 neither show a dialog nor start an activity.
		for (int position : new int[] { 0, 1, 9, 12 }) {
			tap(screen, R.id.mainmenu_list, position);
			assertNull(ShadowAlertDialog.getLatestDialog());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}

		// The spinners open on the positions of the current intervals: 30 at position 3 and 20 at
		// position 2. The kline value 7 has no option, so its spinner shows position 0.
		Constants.listRefreshInterval = 30;
		Constants.minuteRefreshInterval = 20;
		Constants.klineRefreshInterval = 7;
		tap(screen, R.id.mainmenu_list, 2);
		assertEquals(3, screen.refreshSpinners[0].getSelectedItemPosition());
		assertEquals(2, screen.refreshSpinners[1].getSelectedItemPosition());
		assertEquals(0, screen.refreshSpinners[2].getSelectedItemPosition());
		// Choosing positions 4 and 0 saves 60 and 5 seconds. The untouched third spinner saves its
		// position 0 as 5, replacing the 7.
		screen.refreshSpinners[0].setSelection(4);
		screen.refreshSpinners[1].setSelection(0);
		confirm();
		assertEquals(List.of(60, 5, 5), List.of(Constants.listRefreshInterval, Constants.minuteRefreshInterval, Constants.klineRefreshInterval));
		// Indexes -1 and 5 fall outside the options and both give 15 seconds.
		assertEquals(15, screen.getIntervalSeconds(-1));
		assertEquals(15, screen.getIntervalSeconds(5));

		tap(screen, R.id.mainmenu_list, 6);
		pick("涨跌排行");
		tap(screen, R.id.mainmenu_list, 7);
		pick("传统F10信息");
		tap(screen, R.id.mainmenu_list, 8);
		pick("开启自动弹出");
		assertEquals(List.of(2, 1, 1), List.of(Constants.defaultScreen, Constants.f10Mode, Constants.autoPopupMode));
		tap(screen, R.id.mainmenu_list, 8);
		// Confirming the auto-popup dialog again without picking keeps the mode at 1.
		confirm();
		assertEquals(1, Constants.autoPopupMode);

		Constants.tableStretch = 0;
		// tableStretch is set only in memory before the activity is torn down, and it comes back
		// as 0 after the restart, so it is saved at or before teardown and not by a dialog.
		controller.pause().stop().destroy();
		// The statics are overwritten with values that cannot come from storage, so the asserts
		// after reopening prove that the settings are read back.
		Constants.listRefreshInterval = Constants.minuteRefreshInterval = Constants.klineRefreshInterval = 0;
		Constants.defaultScreen = Constants.f10Mode = Constants.autoPopupMode = Constants.tableStretch = 9;
		open(new Intent());
		assertEquals(List.of(60, 5, 5), List.of(Constants.listRefreshInterval, Constants.minuteRefreshInterval, Constants.klineRefreshInterval));
		assertEquals(List.of(2, 1, 1, 0), List.of(Constants.defaultScreen, Constants.f10Mode, Constants.autoPopupMode, Constants.tableStretch));
	}

	@Test
	public void clearingRemovesFavouritesRecentCodesAndTradeData() throws Exception {
		favourites("600000", "600036");
		Broker.login("10001", "111111");
		MainMenuScreen screen = open(new Intent());
		TableLayout table = table(screen, 2);
		// Opening the table records the codes it showed as comma-joined recent codes.
		assertEquals("600000,600036", store().getString("RECENT_CODES", ""));

		tap(screen, R.id.mainmenu_list, 10);
		// This option empties the favourites, the recent codes and the table but keeps the trade
		// login. "全部清除" below also clears TradeConstants.loginInfo and the session.
		pick("清除自选列表，最新浏览");
		assertEquals("该操作将清除自选列表、 最新浏览  ，是否清除？", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertEquals("", store().getString("FREE_STOCKS", null));
		assertEquals("", store().getString("RECENT_CODES", null));
		assertEquals(0, table.getRowCount());
		assertEquals("10001", TradeConstants.loginInfo[0]);

		tap(screen, R.id.mainmenu_list, 10);
		pick("全部清除");
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("该操作将清除自选列表、最新浏览、账户信息"));
		confirm();
		assertNull(TradeConstants.loginInfo);
		assertEquals(0, TradeHelper.session);
	}

	@Test
	public void syncMergesUploadsAndDownloadsTheFavourites() throws Exception {
		Broker.login("10001", "111111");
		favourites("600000", "600036");
		MainMenuScreen screen = open(new Intent());
		// Entry 3 merges the local list with the one the server holds for account 10001, which
		// adds 000001. The result arrives asynchronously, hence the wait on the toast count.
		tap(screen, R.id.mainmenu_list, 3);
		Broker.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("　　同步成功。", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("600000", "600036", "000001"), Constants.freeStockCodes);

		favourites("600519");
		// Entry 4 uploads the local 600519 as the server's list. After the local list is changed
		// to 000002, entry 5 downloads 600519 again, replacing both the local list and the saved
		// FREE_STOCKS.
		tap(screen, R.id.mainmenu_list, 4);
		Broker.waitFor(() -> ShadowToast.shownToastCount() == 2);
		favourites("000002");
		tap(screen, R.id.mainmenu_list, 5);
		Broker.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("　　同步成功。", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("600519"), Constants.freeStockCodes);
		assertEquals("600519", store().getString("FREE_STOCKS", null));

		// With a wrong password the server answers with an error, so the sync fails with a toast
		// and leaves the local list unchanged.
		TradeConstants.loginInfo = new String[] { "10001", "000000" };
		tap(screen, R.id.mainmenu_list, 3);
		Broker.waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("　　同步失败，请重试。", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("600519"), Constants.freeStockCodes);
	}

	@Test
	public void theRiskWarningOpensWithItsTitle() throws Exception {
		MainMenuScreen screen = open(new Intent());
		tap(screen, R.id.mainmenu_list, 11);
		// The warning screen starts only after the text has been fetched from the server, so the
		// test waits for the start instead of checking at once.
		Broker.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WarnActivity.class.getName(), next.getComponent().getClassName());
		Activity warn = Robolectric.buildActivity(WarnActivity.class, next).setup().get();
		assertEquals("风险提示", warn.getTitle().toString());
		assertTrue(texts(warn.getWindow().getDecorView()).contains(server.state.getString("risk")));
	}
}
