/*
 * Wraps the frames of one reply in parallel lists. The constructor decodes trade frames in place,
 * so getData and getTradeBlocks both return decoded bytes. A response with no frames stands for a
 * failed request, and getTradeBlocks then returns null.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次请求的应答。请求失败时不含任何帧；交易帧（21000）与自选股同步帧（1902）在收到时即已还原。
 */
public class NetResponse {
	private final int requestId;
	private final List<Integer> types;
	private final List<byte[]> bodies;

	/** 失败的请求：没有任何数据 */
	public NetResponse(int requestId) {
		this(requestId, new ArrayList<Integer>(), new ArrayList<byte[]>());
	}

	NetResponse(int requestId, List<Integer> types, List<byte[]> bodies) {
		this.requestId = requestId;
		this.types = types;
		this.bodies = bodies;
		for (int i = 0; i < types.size(); i++) {
			if (isTrade(types.get(i))) {
				// decode changes the byte array itself and leaves an already decoded array as it
				// is.
				TradeReader.decode(bodies.get(i));
			}
		}
	}

	private static boolean isTrade(int type) {
		return type == 21000 || type == 1902;
	}

	public int getRequestId() {
		return requestId;
	}

	/** 类型为 type 的第一帧的内容；没有时为 null */
	public byte[] getData(int type) {
		// indexOf finds only the first frame of that type; later trade frames of the same type are
		// reachable only through getTradeBlocks.
		int at = types.indexOf(type);
		return at < 0 ? null : bodies.get(at);
	}

	/** 交易数据块，功能号为帧的类型；应答中没有交易帧时为 null */
	public TradeBlock[] getTradeBlocks() {
		ArrayList<TradeBlock> blocks = new ArrayList<TradeBlock>();
		for (int i = 0; i < types.size(); i++) {
			if (isTrade(types.get(i))) {
				blocks.add(new TradeBlock(types.get(i), bodies.get(i)));
			}
		}
		return blocks.isEmpty() ? null : blocks.toArray(new TradeBlock[0]);
	}
}
