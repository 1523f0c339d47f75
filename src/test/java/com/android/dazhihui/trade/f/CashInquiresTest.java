/*
 * Tests the contract list screen opened with screenId 3157 against a fresh BrokerServer per test.
 * It covers the rows and tap-through details, paging, the empty placeholder, a server refusal, a
 * silent socket and a stopped server. setUp restores the page size to 20 because some tests change
 * this static.
 */
package com.android.dazhihui.trade.f;

import static com.android.dazhihui.Broker.findText;
import static com.android.dazhihui.Broker.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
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

	@Test
	public void listsTheContractsAndOpensTheTappedRow() throws Exception {
		Broker.login("10001", "111111");
		CashInquires screen = open();
		final TableLayoutTrade table = screen.findViewById(R.id.entrustable_tableLayout);
		// Three data rows. The paging test shows the count excludes headers, which appear only
		// among the texts.
		Broker.waitFor(() -> table.getRowCount() == 3);
		List<String> shown = texts(table);
		assertTrue(shown.containsAll(List.of("产品名称", "协议状态", "现金宝一号", "XJ000102", "1000.00", "20261231")));
		TextView name = findText(table, "现金宝二号");
		// 0xFFFFFF00 is opaque yellow and 0xFFFFFFFF opaque white, so the second product's name
		// cell is coloured apart from the contract-number cell.
		assertEquals(0xFFFFFF00, name.getCurrentTextColor());
		assertEquals(0xFFFFFFFF, findText(table, "XJ000102").getCurrentTextColor());

		findText(table, "XJ000102").performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeText.class.getName(), next.getComponent().getClassName());
		// The detail text gives each column as "label: value" on its own line.
		assertTrue(next.getStringExtra("str").contains("\n合约编号: XJ000102\n保留额度: 1000.00"));
	}

	@Test
	public void pagesForwardFromTheLastRowShown() throws Exception {
		Broker.login("10001", "111111");
		// With one row per page, the first load shows only the first contract.
		Constants.tradePageSize = 1;
		CashInquires screen = open();
		final TableLayoutTrade table = screen.findViewById(R.id.entrustable_tableLayout);
		Broker.waitFor(() -> table.getRowCount() == 1);
		assertTrue(texts(table).contains("现金宝一号"));
		findText(table, "下一页").performClick();
		// After the next page the table holds three rows, with the second product at row index 1
		// and a last index of 2.
		Broker.waitFor(() -> table.getRowCount() == 3);
		assertEquals("现金宝二号", table.getRows().get(1)[0]);
		assertEquals(2, table.getLastIndex());
	}

	@Test
	public void showsNoRecordsForAnEmptyList() throws Exception {
		// Account 10003 yields no contracts, so the table shows its placeholder.
		Broker.login("10003", "333333");
		CashInquires screen = open();
		final TableLayoutTrade table = screen.findViewById(R.id.entrustable_tableLayout);
		Broker.waitFor(() -> texts(table).contains("-无记录-"));
	}

	@Test
	public void alertsTheServersMessageOnARefusal() throws Exception {
		// Nothing logs in here, so the session cleared by Broker.start stays 0 and the server's
		// refusal is alerted.
		open();
		Broker.alerted("请先登录交易");
	}

	@Test
	public void toastsATimeoutWhenNoAnswerComes() throws Exception {
		// A socket that never answers, plus a timeout of 1, leaves only the timeout path. The loop
		// gives the simulated clock up to 20 s.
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
		// Stopping the server first makes the connection fail, which gives a different toast from
		// the timeout case.
		server.stop();
		open();
		Broker.waitFor(() -> "　　连接失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
