package com.android.dazhihui.trade.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.Broker;
import com.android.dazhihui.Constants;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashInquiresTest {
	private BrokerServer server;

	@Before
	public void setUp() throws Exception {
		server = Broker.start();
		Constants.tradePageSize = 20;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private CashInquires open() {
		Intent intent = new Intent().putExtra("screenId", 3157);
		return Robolectric.buildActivity(CashInquires.class, intent).setup().get();
	}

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

	@Test
	public void listsTheContractsAndOpensTheTappedRow() throws Exception {
		Broker.login("10001", "111111");
		CashInquires screen = open();
		final TableLayoutTrade table = screen.findViewById(R.id.entrustable_tableLayout);
		Broker.waitFor(() -> table.getRowCount() == 2);
		List<String> shown = texts(table);
		assertTrue(shown.containsAll(List.of("产品名称", "协议状态", "现金宝一号", "XJ000102", "1000.00", "20261231")));
		TextView name = findText(table, "现金宝二号");
		assertEquals(0xFFFFFF00, name.getCurrentTextColor());
		assertEquals(0xFFFFFFFF, findText(table, "XJ000102").getCurrentTextColor());

		findText(table, "XJ000102").performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeText.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("str").contains("\n合约编号: XJ000102\n保留额度: 1000.00"));
	}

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

	@Test
	public void pagesForwardAndBack() throws Exception {
		Broker.login("10001", "111111");
		Constants.tradePageSize = 1;
		CashInquires screen = open();
		final TableLayoutTrade table = screen.findViewById(R.id.entrustable_tableLayout);
		Broker.waitFor(() -> table.getRowCount() == 1);
		assertTrue(texts(table).contains("现金宝一号"));
		findText(table, "下一页").performClick();
		Broker.waitFor(() -> table.getRowCount() == 2);
		assertEquals("现金宝二号", table.getRows().get(1)[0]);
		assertEquals(1, table.getLastIndex());
	}

	@Test
	public void showsNoRecordsForAnEmptyList() throws Exception {
		Broker.login("10003", "333333");
		CashInquires screen = open();
		final TableLayoutTrade table = screen.findViewById(R.id.entrustable_tableLayout);
		Broker.waitFor(() -> texts(table).contains("-无记录-"));
	}

	@Test
	public void alertsTheServersMessageOnARefusal() throws Exception {
		open();
		Broker.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("请先登录交易", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void toastsATimeoutWhenNoAnswerComes() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Constants.serverPort = silent.getLocalPort();
			Constants.requestTimeout = 1;
			open();
			for (int i = 0; i < 100 && !"  网络连接超时请重试......".equals(ShadowToast.getTextOfLatestToast()); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(50);
			}
			assertEquals("  网络连接超时请重试......", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void toastsWhenTheServerIsDown() throws Exception {
		server.stop();
		open();
		Broker.waitFor(() -> "　　连接失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
