/*
 * Trade request whose blocks are each sent as a frame of type 21000; deliver turns the low-level
 * reply into a protocol NetResponse for the registered listener.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.ui.delegate.model.DataPacket;

/**
 * 新版界面的请求：即交易请求 NetRequest（每块一帧 21000），由宿主界面的 sendRequest 发出；
 * 应答由 deliver 交给登记的监听者。
 */
public class BaseRequest extends NetRequest {
	private RequestListener listener;

	public BaseRequest(TradeBlock[] blocks) {
		super(blocks, 21000, 0);
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/** 把收到的应答交给监听者；请求失败时应答中没有数据包 */
	public void deliver(com.android.dazhihui.net.NetResponse response) {
		TradeBlock[] blocks = response.getTradeBlocks();
		if (listener != null) {
			// Only the first trade block becomes the packet; if no listener is set, the reply is
			// discarded.
			listener.handleResponse(this, new NetResponse(blocks == null ? null : new DataPacket(blocks[0].getData())));
		}
	}
}
