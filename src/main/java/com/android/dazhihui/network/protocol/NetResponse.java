/*
 * Immutable holder of the packet passed to RequestListener; a null packet means the reply carried
 * no trade frame.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.ui.delegate.model.DataPacket;

/** 交易请求的应答：其数据包，请求失败（连接不上）时为 null */
public class NetResponse extends BaseResponse {
	private final DataPacket packet;

	public NetResponse(DataPacket packet) {
		this.packet = packet;
	}

	public DataPacket getDataPacket() {
		return packet;
	}
}
