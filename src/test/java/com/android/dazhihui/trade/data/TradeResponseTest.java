/*
 * Checks three things. TradeReader.decode restores a body whose first byte is set to 1 and whose
 * other bytes are XORed with KEY. Decoding the result again changes nothing. TradeResponse.parse
 * then reads the restored rows.
 */
package com.android.dazhihui.trade.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TradeResponseTest {
	private static byte[] body(String json) {
		byte[] text = json.getBytes(StandardCharsets.UTF_8);
		// The extra leading byte stays 0 in the plain body and is where the scrambled copy gets
		// its mark.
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
}
