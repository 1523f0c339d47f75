/*
 * Test helper shared by the Robolectric tests. start clears the static login and connection state
 * and points Constants at a fresh BrokerServer. login drives the real login screen. waitFor pumps
 * the main looper until a condition holds, and login, alerted and the tests all build on it. texts
 * and findText walk view trees to read or locate labels.
 */
package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeHelper;
import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 测试用：在空闲端口启动替身服务器，在登录界面登录交易，等待界面收到应答 */
public class Broker {
	public static BrokerServer start() throws Exception {
		BrokerServer server = new BrokerServer(0);
		Constants.serverHost = "127.0.0.1";
		Constants.serverPort = server.getPort();
		Constants.requestTimeout = 15;
		// A session of 0 means not logged in, and login waits for it to change. Clearing every
		// static here keeps one test's login from leaking into the next.
		TradeHelper.session = 0;
		TradeHelper.accounts = new String[0][];
		TradeConstants.loginInfo = null;
		TradeLogin.tradeType = 0;
		TradeLogin.selectingDepart = false;
		TradeLogin.departCode = null;
		TradeLogin.departName = null;
		return server;
	}

	/** 在交易登录界面登录普通交易 */
	public static void login(String account, String password) throws Exception {
		login(account, password, R.id.login_normal);
	}

	/** 在交易登录界面以 type（R.id.login_normal 或 login_margin）登录 */
	public static void login(String account, String password, int type) throws Exception {
		TradeLogin screen = Robolectric.buildActivity(TradeLogin.class).setup().get();
		((EditText) screen.findViewById(R.id.login_account)).setText(account);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		((RadioGroup) screen.findViewById(R.id.login_type)).check(type);
		// 先清掉上一次登录的会话，等到的才是这次登录的
		TradeHelper.session = 0;
		screen.findViewById(R.id.login_button).performClick();
		waitFor(() -> TradeHelper.session != 0);
		// Dialogs raised during login are cleared so that a later alerted call cannot match them.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
	}

	/** 反复处理主线程消息，直到条件成立（最多十秒） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep give about ten seconds. Each round first runs queued
		// main-thread messages, so results posted from network threads get handled.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** 等到显示出内容为 text 的提示框 */
	public static void alerted(String text) throws Exception {
		// String.valueOf turns a null message into "null". The reset afterwards keeps the same
		// dialog from satisfying the next call.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals(text)));
		ShadowDialog.reset();
	}

	/** 界面上所有可见的文字 */
	public static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// Only the view's own visibility is checked, and empty texts are included. Order is
		// depth-first, parent before children.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	/** 显示 text 的文字控件 */
	public static TextView findText(View view, String text) {
		// Returns the first depth-first match regardless of visibility, or null when nothing
		// matches.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
