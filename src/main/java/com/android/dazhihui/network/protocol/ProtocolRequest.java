/*
 * Passes its packets to BaseRequest, so each packet is sent as its own frame of type 21000.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.ui.delegate.model.DataPacket;

/** 由若干交易数据块组成的请求 */
public class ProtocolRequest extends BaseRequest {
	public ProtocolRequest(DataPacket[] packets) {
		super(packets);
	}
}
