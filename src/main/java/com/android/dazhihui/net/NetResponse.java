package com.android.dazhihui.net;

import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次请求的应答。请求失败时不含任何帧；交易帧（21000）在收到时即已还原。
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
			if (types.get(i) == 21000) {
				TradeReader.decode(bodies.get(i));
			}
		}
	}

	public int getRequestId() {
		return requestId;
	}

	/** 交易数据块；应答中没有交易帧时为 null */
	public TradeBlock[] getTradeBlocks() {
		ArrayList<TradeBlock> blocks = new ArrayList<TradeBlock>();
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i) == 21000) {
				blocks.add(new TradeBlock(bodies.get(i)));
			}
		}
		return blocks.isEmpty() ? null : blocks.toArray(new TradeBlock[0]);
	}
}
