package com.android.dazhihui.trade.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TradeResponseTest {
	private static byte[] body(String json) {
		byte[] text = json.getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[text.length + 1];
		System.arraycopy(text, 0, data, 1, text.length);
		return data;
	}

	@Test
	public void decodeRestoresAScrambledBodyOnceAndInPlace() {
		byte[] plain = body("{\"func\":\"12301\",\"code\":0,\"rows\":[{\"1091\":\"现金宝\"}]}");
		byte[] scrambled = plain.clone();
		scrambled[0] = 1;
		for (int i = 1; i < scrambled.length; i++) {
			scrambled[i] ^= TradeReader.KEY;
		}
		TradeReader.decode(scrambled);
		assertArrayEquals(plain, scrambled);
		TradeReader.decode(scrambled);
		assertArrayEquals(plain, scrambled);
		assertEquals("现金宝", TradeResponse.parse(scrambled).getString(0, "1091"));
	}

	@Test
	public void aRequestCarriesItsFieldsInTheHead() {
		TradeResponse sent = TradeHelper.createRequest("12300").put("1206", 20).put("1090", "XJB01");
		TradeResponse read = TradeResponse.parse(sent.getBytes());
		assertEquals("12300", read.getFunctionId());
		assertEquals(20, read.getInt("1206"));
		assertEquals(0, read.getRowCount());
	}

	@Test
	public void readsRepliesAndTheirFailures() {
		TradeResponse reply = TradeResponse.parse(body("{\"func\":\"12301\",\"code\":0,\"head\":{\"1289\":\"7\"},\"rows\":[{\"1026\":\"1\",\"1091\":\"x\"}]}"));
		assertTrue(reply.isSuccess());
		assertEquals(7, reply.getInt("1289"));
		assertEquals(1, reply.getInt(0, "1026"));
		assertEquals(0, reply.getInt(0, "1091"));
		assertNull(reply.getString(0, "1042"));
		assertNull(reply.getString(3, "1091"));

		TradeResponse refused = TradeResponse.parse(body("{\"func\":\"12301\",\"code\":-1,\"msg\":\"请先登录交易\"}"));
		assertFalse(refused.isSuccess());
		assertEquals("请先登录交易", refused.getMessage());

		TradeResponse broken = TradeResponse.parse(body("{\"func\""));
		assertFalse(broken.isSuccess());
		assertEquals(0, broken.getRowCount());
	}
}
