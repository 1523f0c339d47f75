package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;

import broker.BrokerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 测试用：在空闲端口启动替身服务器，登录交易，等待界面收到应答 */
public class Broker {
	public static BrokerServer start() throws Exception {
		BrokerServer server = new BrokerServer(0);
		Constants.serverHost = "127.0.0.1";
		Constants.serverPort = server.getPort();
		Constants.requestTimeout = 15;
		TradeHelper.session = 0;
		TradeHelper.accounts = new String[0][];
		TradeConstants.loginInfo = null;
		return server;
	}

	/** 与登录界面一样发送登录请求并记下会话 */
	public static void login(String account, String password) throws Exception {
		TradeResponse request = TradeHelper.createRequest("11100").put("1016", account).put("1186", password);
		TradeBlock[] blocks = { new TradeBlock(request.getBytes()) };
		TradeResponse reply = TradeResponse.parse(new NetRequest(blocks, 21000, 0).execute(0).getTradeBlocks()[0].getData());
		TradeHelper.session = reply.getInt("session");
		TradeHelper.accounts = new String[reply.getRowCount()][];
		for (int i = 0; i < reply.getRowCount(); i++) {
			TradeHelper.accounts[i] = new String[] { reply.getString(i, "1021"), reply.getString(i, "1019"), reply.getString(i, "1200") };
		}
		TradeConstants.loginInfo = new String[] { account, password };
	}

	/** 反复处理主线程消息，直到条件成立（最多十秒） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** 界面上所有可见的文字 */
	public static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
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
